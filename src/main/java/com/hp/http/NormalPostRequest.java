package com.hp.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that POSTs form params and parses the response body as a JSONObject. params may
 * be null (then nothing is sent in the body).
 */
public class NormalPostRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> mListener;
	private Map<String,String> mMap;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String,String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = params;
	}

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
    	return mMap;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
    	mListener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    	try{
    		String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
    		// A non-JSON body ends up as a ParseError sent to the error listener.
    		return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
    	}catch(UnsupportedEncodingException e) {
    		return Response.error(new ParseError(e));
    	}catch(JSONException je) {
    		return Response.error(new ParseError(je));
    	}
    }
}
