/*
 * Keeps the logged-in user's session data in one process-wide object: credentials, domain,
 * permissions, settings strings, push key and login status. getInstance creates it lazily,
 * setUserInfo installs a given object only while none exists, and clearLoginStatu swaps in a fresh
 * object that keeps only the login name. getUserID has no backing field and reads the stored id
 * from preferences on every call.
 */
package com.dorlavia.mobile.office.flowmg.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by clearLoginStatu, so a reference held across that call keeps pointing at the old
	 * object with its old values.
	 */
	private static UserInfo instance = null;
	private String domainName;
	private String domainCheck;
	private String loginUserName;
	private String loginPassword;

	private String UserName;
	private String UserPower;
	private String NeedDeptKey;
	private String NeedFileLevel;
	private String TotalFreeSpace;
	private String PasswordTip;
	/**
	 * Starts as an empty string, while PasswordTip starts null.
	 */
	private String PasswordTipError = "";
	private String FlowAllowEDSUFFIX;
	private String uploadServerUrl;
	private String success;
	private String message;
	private String trial;
	// 是否开启flow消息推送传递文件
	private String flowPushNotification;

	private String apiKey;// >推送注册的registrationId

	/**
	 * Private, so apart from deserialization new objects come only from getInstance and
	 * clearLoginStatu.
	 */
	private UserInfo() {
	}

	/**
	 * Creates the object on first call and returns that same object afterwards until
	 * clearLoginStatu replaces it.
	 */
	public static UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	/**
	 * Has effect only while no instance exists: after getInstance() has run, setUserInfo(saved)
	 * leaves the existing object in place and saved, for example a deserialized copy, is ignored.
	 */
	public static void setUserInfo(UserInfo info) {
		if (instance == null) {
			instance = info;
		}
	}

	public String getTrial() {
		return trial;
	}

	public void setTrial(String trial) {
		this.trial = trial;
	}

	public String getFlowPushNotification() {
		return flowPushNotification;
	}

	public void setFlowPushNotification(String flowPushNotification) {
		this.flowPushNotification = flowPushNotification;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	/**
	 * Although an instance method, it resets the shared object rather than this one: it installs a
	 * new UserInfo holding only the login name, so every other field, including the password, goes
	 * back to its default, with AllowLogin "0" and PasswordTipError and LoginMessage "".
	 */
	public void clearLoginStatu() {
		// Read from the current shared object, which may not be this, and read before the swap,
		// because the new object starts with loginUserName null.
		String loginName = getInstance().getLoginUserName();
		instance = new UserInfo();
		instance.setLoginUserName(loginName);
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainCheck() {
		return domainCheck;
	}

	public void setDomainCheck(String domainCheck) {
		this.domainCheck = domainCheck;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getFlowAllowEDSUFFIX() {
		return FlowAllowEDSUFFIX;
	}

	public void setFlowAllowEDSUFFIX(String flowAllowEDSUFFIX) {
		this.FlowAllowEDSUFFIX = flowAllowEDSUFFIX;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getUserPower() {
		return UserPower;
	}

	public void setUserPower(String userPower) {
		this.UserPower = userPower;
	}

	public String getNeedDeptKey() {
		return NeedDeptKey;
	}

	public void setNeedDeptKey(String needDeptKey) {
		this.NeedDeptKey = needDeptKey;
	}

	public String getNeedFileLevel() {
		return NeedFileLevel;
	}

	public void setNeedFileLevel(String needFileLevel) {
		this.NeedFileLevel = needFileLevel;
	}

	public String getTotalFreeSpace() {
		return TotalFreeSpace;
	}

	public void setTotalFreeSpace(String totalFreeSpace) {
		this.TotalFreeSpace = totalFreeSpace;
	}

	public String getPasswordTip() {
		return PasswordTip;
	}

	public void setPasswordTip(String passwordTip) {
		PasswordTip = passwordTip;
	}

	public String getPasswordTipError() {
		return PasswordTipError;
	}

	public void setPasswordTipError(String passwordTipError) {
		PasswordTipError = passwordTipError;
	}

	public String getUploadServerUrl() {
		return uploadServerUrl;
	}

	public void setUploadServerUrl(String uploadServerUrl) {
		this.uploadServerUrl = uploadServerUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	// 登录用的的
	private String AllowLogin = "0";
	/**
	 * A fresh or cleared object reports AllowLogin "0" and an empty LoginMessage until login data
	 * is set.
	 */
	private String LoginMessage = "";

	public String getLoginMessage() {
		return LoginMessage;
	}

	public void setLoginMessage(String loginMessage) {
		LoginMessage = loginMessage;
	}

	public String getAllowLogin() {
		return AllowLogin;
	}

	public void setAllowLogin(String allowLogin) {
		AllowLogin = allowLogin;
	}

	/**
	 * 用户标识：推送绑定时保存的 userId（PrefUtils.saveUseridAndChannelId），没有时为""
	 */
	public String getUserID() {
		// Takes element 0 of the array PrefUtils returns, using the static
		// MobileApplication.mContext, and fetches it afresh each time instead of caching it in
		// this object, so clearLoginStatu does not reset it.
		return com.dorlavia.mobile.office.flowmg.utils.PrefUtils.getUseridAndChannelId(
				com.dorlavia.mobile.office.flowmg.application.MobileApplication.mContext)[0];
	}

}
