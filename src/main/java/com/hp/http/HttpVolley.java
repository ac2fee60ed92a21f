/*
 * Queues Volley requests on one RequestQueue made in the constructor and keeps their results in
 * fields that the listeners set when Volley calls back. getResponseGetString and
 * getResponsePostString store the response body in responseString. getResponseGetJsonObject stores
 * its parsed object in responseJsonObject, and getResponseJsonObject returns that field without
 * using its url argument. Each request method resets its field to null first, so a value left over
 * from an earlier call is discarded.
 */
package com.hp.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hp.log.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpVolley {
	/**
	 * Both string requests share this field, so whichever listener runs last decides its value.
	 */
	private String responseString = null;
	private JSONObject responseJsonObject = null;
	private StringRequest getRequest, postRequest;
	private JsonObjectRequest jsonObjectRequest;
	private RequestQueue mQueue;
	private Context context;
	
	public HttpVolley(Context context) {
		// Each HttpVolley instance gets its own queue from Volley.newRequestQueue.
		mQueue  = Volley.newRequestQueue(context);
		this.context = context;
	}

	public String getResponseGetString(String url) {
		responseString = null;

		getRequest = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				MyLog.e("TAG", "GET请求");
				MyLog.d("TAG", response);
				responseString = response;
			}
		}, new Response.ErrorListener() {

			// On error only a log line is written, and the field keeps the null set by the reset
			// above.
			@Override
			public void onErrorResponse(VolleyError error) {

				MyLog.e("TAG", error.getMessage() + "  " + error);
			}
		});
		mQueue.add(getRequest);
		return responseString;
	}

	public String getResponsePostString(String url) {
		responseString = null;

		postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						MyLog.d("TAG  postRequest", response);
						responseString = response;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLog.e("TAG  postRequest", "onErrorResponse");
						MyLog.e("TAG  postRequest", error.getMessage() + " " + error);

					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				MyLog.e("TAG  postRequest", "getHeaders");
				Map<String,String> map = new HashMap<String,String>();
				map.put("Content-Type", "application/x-www-form-urldecoded");

				return map;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				MyLog.e("TAG  postRequest", "getParams");
				// These form fields are fixed and depend on neither the url nor any argument.
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", "value1");
				map.put("password", "value2");
				return map;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				MyLog.e("TAG  postRequest", "parseNetworkResponse");
				String mCookie = null;
				// Header names are matched by substring, and the loop stops at the first match.
				for (String s: response.headers.keySet()) {
					if(s.contains("Set-Cookie")) {
						mCookie = response.headers.get(s);
						break;
					}
				}
				MyLog.e("TAG  postRequest", "mCookie received : " + (mCookie != null));
				// Whether a Set-Cookie header came back is only logged; the string parsing is StringRequest's.
				return super.parseNetworkResponse(response);
			}
		};
		mQueue.add(postRequest);

		return responseString;
	}

	public JSONObject getResponseGetJsonObject(String url) {
		responseJsonObject = null;
		// The request goes to the url passed in.
		jsonObjectRequest = new JsonObjectRequest(url, 
				null,new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				MyLog.e("TAG", "JsonObject数据请求");
				MyLog.d("TAG", response.toString());
				responseJsonObject = response;
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				MyLog.e("TAG", error.getMessage() + " " + error);
			}
		});
		// The request was built with a null body, which this JsonObjectRequest constructor sends
		// as a GET with no payload.
		mQueue.add(jsonObjectRequest);

		return responseJsonObject;
	}

	/**
	 * Returns null until a getResponseGetJsonObject listener has run, and again right after each
	 * new call resets the field.
	 */
	public JSONObject getResponseJsonObject(String url) {
		return responseJsonObject;
	}

}
