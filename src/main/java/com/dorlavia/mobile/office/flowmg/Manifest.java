/*
 * Holds permission-name strings as constants, grouped under the nested permission class, so code
 * can refer to these permission names without repeating the literal text.
 */
package com.dorlavia.mobile.office.flowmg;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dorlavia.mobile.office.flowmg.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.dorlavia.mobile.office.flowmg.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.dorlavia.mobile.office.flowmg.permission.MIPUSH_RECEIVE";
    public static final String flowmg="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.dorlavia.mobile.office.flowmg";
  }
}
