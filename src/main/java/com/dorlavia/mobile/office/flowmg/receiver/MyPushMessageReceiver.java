/*
 * Handles Baidu push callbacks. When a bind succeeds, it stores the push user id and channel id,
 * then registers or unregisters them with the app's server on a background thread, depending on a
 * stored bind preference. An arriving notification sets a launcher badge count, and a clicked
 * notification starts SplashActivity as a launcher entry. The tag and unbind callbacks do nothing.
 * The two AsyncTask inner classes have the same shape: each calls a DataUtils method in
 * doInBackground and logs whether the returned string equals "true".
 */
package com.dorlavia.mobile.office.flowmg.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.holoeverywhere.preference.PreferenceManager;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	public Context context;
	

	/**
	 * 绑定结果回调：保存 user id 和 channel id，绑定成功时根据绑定状态
	 * 向服务器发起绑定或解绑请求。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		this.context = context;
		
		// The ids are saved before errorCode is checked, so they are stored even when the bind
		// failed.
		PrefUtils.saveUseridAndChannelId(context, userId, channelId);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		
		if (errorCode == 0) {
			
			// A true stored status sends a bind request to the server, and false sends an unbind
			// request with the same arguments.
			if(PrefUtils.getBaiduBindStatu(context)){
				
				// The arguments go in the order login name, user id, channel id; the login name
				// falls back to an empty string when none is stored.
				new bindHandler().execute(sp.getString("loginname", ""),userId,channelId);
				
			}else{
				
				new UnBindHandler().execute(sp.getString("loginname", ""),userId,channelId);
				
			}

		}
		

	}
	
	
@Override
public void onMessage(final Context context, String message,
		String customContentString) {
	
	Log.d(TAG,"onMessage():"+message+"..."+customContentString);
	
}

@Override
public void onNotificationClicked(Context context, String title,
		String description, String customContentString) {
	Log.d(TAG,"onNotificationClicked()");
	
	//跳转
	Intent notificationIntent = new Intent(Intent.ACTION_MAIN);  
	notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	notificationIntent.setClass(context, SplashActivity.class);
	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  

	context.startActivity(notificationIntent);
	
	
}

@Override
public void onNotificationArrived(Context context, String title,
		String description, String customContentString) {
	
	//set notification badge badger
	int count = 0;
	if(1 > 0)  {
		count = 1;
	}
    boolean success;
    // A positive count shows that number on the launcher icon, and zero clears the badge; success
    // records whether ShortcutBadger could apply the change.
    if (count > 0)  {
        success = ShortcutBadger.applyCount(context, count);
        
    }else{
    
	     success = ShortcutBadger.removeCount(context);
    }
	
	Log.e(TAG, "ShortcutBadger success="+success);
	
}

@Override
public void onSetTags(Context context, int errorCode, List<String> successTags,
		List<String> failTags, String requestId) {
	
}

@Override
public void onUnbind(Context context, int errorCode, String requestId) {
	
	
	
}

	private class UnBindHandler extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... args) {

			// Forwards the varargs unchanged, in the order given to execute in onBind.
			return DataUtils.baiduPushUnbind(args);

		}

		@Override
		protected void onPostExecute(String result) {

			try{
				// Appending "" makes a null result log as "null" instead of failing.
				Log.e("result", result+"");
				// Only the text "true", in any letter case, counts as success; null or any other
				// reply takes the error branch.
				if(result!=null&&"true".equalsIgnoreCase(result)){
					Log.e(TAG, "unbind success");
				}else{
					
					Log.e(TAG, "unbind error");
					
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}}
	
@Override
public void onDelTags(Context context, int errorCode, List<String> successTags,
		List<String> failTags, String requestId) {
	
}

@Override
public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	
}

	private class bindHandler extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... args) {

			// Forwards the login name, user id and channel id unchanged to the server bind call.
			return DataUtils.baiduPushConnect(args);

		}

		@Override
		protected void onPostExecute(String result) {

			try{
				Log.e("result", result+"");
				// The success test is the same as in UnBindHandler: a case-insensitive match on
				// "true", with null counted as failure.
				if(result!=null&&"true".equalsIgnoreCase(result)){
					Log.e(TAG, "baidu push bind middle serve success");
				}else{
					
					Log.e(TAG, "bind middle server error");
					
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}}

}
