/*
 * Decides which flow features the current user may use by testing the power codes from
 * UserInfo.getInstance().getUserPower() against the constants below. Each check reads that shared
 * singleton again on every call, so results follow whatever powers were last set on it, and a null
 * power collection always denies. PWLIST_SUPER_POWER passes every check. PWLIST_SINGLE_EXPORT
 * counts as approval power both in the tab list and in ifHasPowerToCheck.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PowerUtils {
	/**
	 * Codes are compared as strings through contains, so they must match the stored power entries
	 * exactly.
	 */
	public static final String PWLIST_FLOW_APPLY = "220";
	public static final String PWLIST_FLOW_AUDITING = "221";

	/**
	 * Holding any one of these three delete codes is enough for ifHasPowserToDeleteFlow.
	 */
	public static final String PWLIST_FLOW_DEL_DEPT_TASK = "222";
	public static final String PWLIST_FLOW_DEL_ALL_TASK = "223";
	public static final String PWLIST_FLOW_DEL_MY_TASK = "224";
	
	public static final String PWLIST_SINGLE_EXPORT = "262";
	
	public static final String PWLIST_SUPER_POWER = "250";
	
	public static final String PWLIST_SEL_ALLCHECKERS="295";
	
	public static final String PWLIST_OFFLINE_ENCRYPT="296";//离线加密权限
	public static final String PWLIST_OFFLINE_ENDECRYPT="280";//加密查看权限
	
	
	/**
	 * 检查是否有流程列表tab页面的显示权限
	 * @return
	 *
	 */
	public static List<FlowType> checkFlowListTabPower(){
		// Builds the tab list in display order, and with null powers it stays empty. Example: only
		// the auditing code gives CURRENT_DEAL, HISTORY_DEAL, while the super code alone gives all
		// four tabs with apply and deal interleaved.
		List<FlowType> flowTypes = new ArrayList<FlowType>();
		if(UserInfo.getInstance().getUserPower()!=null){
			// Same test as ifHasPowerToApply, and the inner test matches ifHasPowerToCheck, so the
			// tabs agree with those two checks.
			if((UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_APPLY) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER))){
				if((UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_AUDITING) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER) || UserInfo.getInstance().getUserPower().contains(PWLIST_SINGLE_EXPORT))){
					flowTypes.add(FlowType.CURRENT_APPLY);flowTypes.add(FlowType.CURRENT_DEAL);
					flowTypes.add(FlowType.HISTORY_APPLY);flowTypes.add(FlowType.HISTORY_DEAL);
				}else{
					// Apply power without approval power shows only the two apply tabs.
					flowTypes.add(FlowType.CURRENT_APPLY);flowTypes.add(FlowType.HISTORY_APPLY);
				}
			}else if((UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_AUDITING) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER) || UserInfo.getInstance().getUserPower().contains(PWLIST_SINGLE_EXPORT))){
				// Approval power without apply power shows only the two deal tabs.
				flowTypes.add(FlowType.CURRENT_DEAL);flowTypes.add(FlowType.HISTORY_DEAL);
			}else if((UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_APPLY) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER))){
			}else if(UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER)){
			}
		}
		return flowTypes;
	}
	
	/**
	 * 判断是否有新建（申请）的权限
	 * @return
	 *
	 */
	public static boolean ifHasPowerToApply(){
		if(UserInfo.getInstance().getUserPower()!=null){
			if(UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_APPLY) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否有审批/呈阅的权限
	 * @return
	 *
	 */
	public static boolean ifHasPowerToCheck(){
		if(UserInfo.getInstance().getUserPower()!=null){
			// The export code also grants approval here, matching the deal tabs chosen in
			// checkFlowListTabPower.
			if(UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_AUDITING) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER) || UserInfo.getInstance().getUserPower().contains(PWLIST_SINGLE_EXPORT)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否有删除流程的权限
	 * @return
	 *
	 */
	public static boolean ifHasPowserToDeleteFlow(){
		if(UserInfo.getInstance().getUserPower()!=null){
			if(UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_DEL_DEPT_TASK) || UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_DEL_ALL_TASK) || UserInfo.getInstance().getUserPower().contains(PWLIST_FLOW_DEL_MY_TASK) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断是否有查看所有审批人的权限
	 * @return
	 *
	 */
	public static boolean ifHasPowerToShowAllCheckers(){
		
		if(UserInfo.getInstance().getUserPower()!=null){
			if(UserInfo.getInstance().getUserPower().contains(PWLIST_SEL_ALLCHECKERS) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER)){
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * 判断是否有离线加密的权限
	 * @return
	 *
	 */
	public static boolean ifHasPowerToCheckOfflineEncrypt(){
		
		if(UserInfo.getInstance().getUserPower()!=null){
			if(UserInfo.getInstance().getUserPower().contains(PWLIST_OFFLINE_ENCRYPT) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER)){
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * 判断是否有离线解密的权限
	 * @return
	 *
	 */
	public static boolean ifHasPowerToCheckOfflineDecrypt(){
		
		if(UserInfo.getInstance().getUserPower()!=null){
			// The decrypt check tests PWLIST_OFFLINE_ENDECRYPT, not PWLIST_OFFLINE_ENCRYPT, so the
			// two offline checks are independent apart from the super code.
			if(UserInfo.getInstance().getUserPower().contains(PWLIST_OFFLINE_ENDECRYPT) || UserInfo.getInstance().getUserPower().contains(PWLIST_SUPER_POWER)){
				return true;
			}
		}
		return false;
	}
	
	
}
