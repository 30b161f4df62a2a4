/*
 * Factory for Volley StringRequests that send the given map as form parameters together with a
 * fixed User-Agent header.
 */
package com.dorlavia.mobile.office.flowmg.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class VolleyRequest {

	/**
	 * 带表单参数和客户端标识（User-Agent）的字符串请求
	 */
	public static StringRequest newStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, final HashMap<String, String> params) {
		return new StringRequest(method, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Returns the caller's map itself, not a copy. Volley encodes it into the body
				// only for methods that carry one, such as POST.
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Builds a new map on every call and replaces Volley's empty default headers; only
				// User-Agent is sent beyond what the stack adds.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", "AndroidFlowMng");
				return headers;
			}
		};
	}
}
