/*
 * Lazy singleton around one Volley RequestQueue. Both getQueenInstance and addTask are
 * synchronized, so concurrent first calls still create exactly one wrapper and one queue.
 */
package com.dorlavia.mobile.office.flowmg.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用的 Volley 请求队列
 */
public class RequestNetQueue {
	private static RequestNetQueue instance;
	private RequestQueue requestQueue;

	private RequestNetQueue() {
	}

	public static synchronized RequestNetQueue getQueenInstance() {
		if (instance == null) {
			instance = new RequestNetQueue();
		}
		return instance;
	}

	public synchronized void addTask(Context context, Request<?> request) {
		if (requestQueue == null) {
			// Built from the application context, so the process-long queue never keeps the
			// caller's activity alive; any caller's context yields the same queue.
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		requestQueue.add(request);
	}
}
