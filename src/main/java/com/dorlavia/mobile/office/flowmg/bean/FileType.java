/*
 * Declared order fixes each constant's ordinal, with OTHER first at 0.
 */
package com.dorlavia.mobile.office.flowmg.bean;

/**
 * 文件类型（按扩展名区分）
 */
public enum FileType {
	OTHER, PDF, IMAGE, OFFICE, DWG, IVP, IVA, TXT, TIF
}
