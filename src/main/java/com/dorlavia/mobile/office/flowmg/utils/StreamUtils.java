/*
 * Fetches a file by POST into a path derived from its URL and file type, then opens it, or starts
 * the installer for apk files. downloadDirectFile looks up the cached file and opens a non-apk hit
 * at once. Otherwise an AsyncTask shows a progress dialog on the UI thread, streams the response
 * body into the file in the background, and pushes percentages back to the dialog. When it
 * finishes it opens the result; a failed download deletes the file and notifies the optional
 * handler, and a cancelled one deletes any file the task returned.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.dorlavia.mobile.office.flowmg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.holoeverywhere.app.ProgressDialog;

public class StreamUtils {

	/**
	 * Shared by all calls and replaced with a new instance each time downloadDirectFile runs.
	 */
	private static FileCache fileCache;
	protected static final String TAG = StreamUtils.class.getSimpleName();

	/**
	 * 下载流文件
	 * @param context 上下文对象
	 * @param url 下载地址，也用于确定缓存文件
	 * @param fileName 文件名称
	 * @param fileType 存储文件类型(eg:pdf,xls,xlsx等等)
	 * @param mHandle 消息处理机制
	 * @return 缓存中对应的文件对象
	 */
	public static File downloadDirectFile(final Activity context, final String url, final String fileName, final String fileType, final Handler mHandle){
		fileCache = new FileCache(context);
		File f = fileCache.getFileWithExt(url, fileType);
		// apk files skip this cache check, so an installer is fetched again on every call even
		// when one already exists.
		if(f!=null && f.exists() && !"apk".equals(fileType)){
			FileUtils.openFile(context, f, fileType);
		}else{
			AsyncTask<File, Integer, File> task = new AsyncTask<File, Integer, File>(){
				ProgressDialog progressDialog;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					progressDialog = new ProgressDialog(
							new ContextThemeWrapper(context,
									R.style.Holo_Theme_Dialog_Light));
					progressDialog.setMessage(context
							.getString(R.string.download_progress_message));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgressNumberFormat(null);
					// Cancelling the dialog sends message 8195 to the handler, if there is one,
					// and interrupts the task; onCancelled then removes the file if the background
					// step returned one.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (mHandle != null) {
										mHandle.sendEmptyMessage(8195);
									}
									cancel(true);
								}
					});
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
				
				@Override
				protected File doInBackground(File... params) {
					 File f = params[0];
					 InputStream in = null;
					 OutputStream out = null;
					 try {
						 HttpClient httpClient = new DefaultHttpClient();
							HttpPost httpPost = new HttpPost(url);
							Log.d(TAG, "request url:"+url);
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							// Only apk downloads carry the operatetype form field; every other
							// type posts an empty form body.
							if ("apk".equals(fileType)) {
								nameValuePairs.add(new BasicNameValuePair("operatetype", "downloadandroidflow"));
							}
							
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

							HttpResponse response = httpClient.execute(httpPost);
							
						 long lenghtSum =0;  
					     int len =0;
					     int lastProgress = 0;
					     int progress = 0;
					     // Progress is a whole percentage of bytes read against the reported
					     // length, e.g. 512 of 2048 bytes gives 25.
					     int contentLength = (int)response.getEntity().getContentLength();  
					     in = response.getEntity().getContent();
					     out = new FileOutputStream(f); // 将数据写入文件
					     byte[] buffer = new byte[ 1024 ];  
					     while((len = in.read(buffer))!=-1){  
						          lenghtSum+=len;
						          progress =(int)(lenghtSum*100/contentLength);
						          publishProgress(progress);
						          if(progress%10 ==0 && lastProgress!=progress){
						        	  lastProgress = progress;
						          }
						          out.write(buffer, 0 , len ); 
					     }  
						 in.close();
						 out.close(); 
					} catch (Exception e) {
						e.printStackTrace();
						// 关闭流并删除没下完的文件，免得下次把它当作缓存打开
						try {
							if (in != null) in.close();
							if (out != null) out.close();
						} catch (Exception ce) {
							ce.printStackTrace();
						}
						f.delete();
						// The handler receives 8195 and then 3, and returning null makes
						// onPostExecute open nothing.
						if(mHandle!=null){
							mHandle.sendEmptyMessage(8195);
							mHandle.sendEmptyMessage(3);
						}
						return null;
					}
					 return f;
				}
				
				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);
					progressDialog.setProgress(values[0]);
				}
				
				@Override
				protected void onPostExecute(File result) {
					super.onPostExecute(result);
					if(progressDialog!=null && progressDialog.isShowing() && !isCancelled()){
						progressDialog.dismiss();
					}
					if(result!=null && result.exists()){
						// apk results go to the system package installer through a VIEW intent
						// with the package archive MIME type; all other types go to
						// FileUtils.openFile.
						if("apk".equals(fileType)){
							Intent intent = new Intent();    
				    	    intent.setAction("android.intent.action.VIEW");    
				    	    Uri uri = Uri.fromFile(result);
				    	    intent.setDataAndType(uri, "application/vnd.android.package-archive");
				    	    context.startActivity(intent);
						}else{
							FileUtils.openFile(context, result, fileType);
						}
					}
				}
				
				@Override
				protected void onCancelled(File result) {
					super.onPostExecute(result);
					if(result!=null && result.exists()){
						result.delete();
					}
				}
			};
			task.execute(f);
		}
		// Returns the target file right away, before the background download has written it, so
		// callers cannot assume it exists or is complete yet.
		return f;
	}
}
