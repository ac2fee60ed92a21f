/*
 * Sends a Volley request whose form parameters come from the map given to the constructor and
 * whose headers come from a map that setCookie fills, then decodes the response body as a JSON
 * object. A parsed JSONObject goes to the success listener through deliverResponse. A charset or
 * JSON failure becomes a ParseError, which Volley hands to the error listener.
 */
package com.hp.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPostRequest extends Request<Object> {
	private Response.Listener<Object> mListener;
	private Map<String,String> mMap;
	/**
	 * Starts empty, so no extra headers are sent unless setCookie runs before the queue reads
	 * getHeaders.
	 */
	private Map<String, String> mHeaders = new HashMap<String, String>();
	
	public CommonPostRequest(int method, String url, Response.Listener<Object> listener, Response.ErrorListener errorListener, Map<String,String> params) {
		super(method, url, errorListener);
		mListener = listener;
		mMap = params;
	}

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	return mHeaders;
    }

    public void setCookie(String cookie) {
    	mHeaders.put("userId", cookie);
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
    	return mMap;
    }
    
    @Override  
    protected void deliverResponse(Object response) {
      mListener.onResponse(response);      
    }
    
    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
    	Response result;
    	try{
    		// The bytes are decoded with the charset named in the response headers, and the cache
    		// entry is built from those same headers.
    		String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
    		result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
    	}catch(UnsupportedEncodingException e) {
    		result = Response.error(new ParseError(e));
    	}catch(JSONException je) {
    		result = Response.error(new ParseError(je));
    	}
    	return result;
    }
}
