/*
 * Reads the stored user id and token once at construction and uses them to send JSON requests
 * through a Volley queue built on first use. Each outcome reaches the caller's Handler as a
 * Message whose what is the caller's success or failure id. A body with code 0 goes out as msg.obj
 * under the success id. Any other code, or a transport error, sends the failure id and shows a
 * Toast. The same user id feeds the WebView cookie store through synCookies, and cancelRequest
 * drops queued requests by their url tag.
 */
package com.hp.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.hp.config.SharedPreferencesMgr;
import com.hp.config.UserInfor;
import com.hp.log.MyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectNet {

    private Context context;
    private String tag = "ConnectNet";
    /**
     * Both values are loaded from SharedPreferences only in the constructor, so values stored
     * later need a new instance to take effect.
     */
    private String userId, token;
    private RequestQueue mQueue;

    public ConnectNet(Context context) {
        this.context = context;
        // 获取userid，token
        userId = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.USER_ID, 1,
                UserInfor.DEFAULT_USER_ID);
        token = (String) SharedPreferencesMgr.getSharedPreferences(context, UserInfor.TOKEN, 1,
                UserInfor.DEFAULT_USER_ID);
    }

    /**
     * 同步cookies. url新cookies作用的url
     */
    public void synCookies(String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every stored cookie is cleared first, so after this call the WebView cookie store holds
        // only the user_id cookie set for this url.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, "user_id=" + userId);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 移除cookies
     */
    public void removeCookies() {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * @param method    请求方式。
     * @param url       需要访问的网络地址。
     * @param params    需要传给服务器的参数。
     * @param handler   接收结果的handler，成功时msg.obj中包含了jsonobject对象。
     * @param sucessId  成功的标识.
     * @param failId    失败的标识
     */
    public void accessNetwork(int method, String url, Map<String, String> params, final Handler handler, final int sucessId, final
    int failId) {
        // One queue is built on the first call and reused by later calls; cancelRequest
        // reaches only that queue.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        // The anonymous subclass replaces CommonPostRequest's headers and params, while its JSON
        // parsing still runs through super.parseNetworkResponse.
        Request<Object> request = new CommonPostRequest(method, url, new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {

                MyLog.e(tag, "request response -> " + response.toString());
                JSONObject jsonObject = (JSONObject) response;
                Message msg = handler.obtainMessage();

                try {
                    // If the body has no integer code this throws, the exception is printed, and
                    // no message reaches the handler.
                    int resultCode = jsonObject.getInt("code");
                    if (resultCode == 0) {
                        msg.obj = response;
                        msg.what = sucessId;
                    } else {
                        msg.what = failId;
                        // The failure text comes from UserInfor.getResult for this code, and
                        // msg.obj stays unset on this path.
                        String result = UserInfor.getResult(resultCode);
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                    }
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                MyLog.e(tag, error + "  " + error.getMessage());
                // Any Volley error lands here with the failure id, including a ParseError raised
                // when the body is not JSON.
                Toast.makeText(context, "连接服务器失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                Message msg = handler.obtainMessage();
                msg.what = failId;
                handler.sendMessage(msg);
            }
        }, params) {
            /**
             * 重载获得头消息的方法
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("Cookie", userId);
                return mHeaders;
            }

            /**
             * 重载获得参数的方法，加入userid和token.
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is changed in place, so user_id and token overwrite any same
                // keys it already held. A null map is returned as is, with nothing added.
                if (params != null) {
                    params.put("user_id", userId);
                    params.put("token", token);
                    MyLog.e(tag, "userId -> " + userId);
                }
                return params;
            }

            @Override
            protected Response<Object> parseNetworkResponse(NetworkResponse response) {

                MyLog.e(tag, "parseNetworkResponse response:  " + response.toString());
                String mCookie = null;
                // Header names are matched by substring, and only the first matching header's
                // value is logged.
                for (String s : response.headers.keySet()) {
                    if (s.contains("Set-Cookie")) {
                        mCookie = response.headers.get(s);
                        break;
                    }
                }
                MyLog.e(tag, "postRequest mCookie : " + mCookie);
                return super.parseNetworkResponse(response);
            }

        };
        // Tagging each request with its url lets cancelRequest(url) cancel every pending request
        // to that address in this instance's queue.
        request.setTag(url);
        mQueue.add(request);
    }

    /**
     * 调用本方法的activity必须在finish时调用此方法终止发出的网络请求.

     * @param oldTag 调用本方法的activity传入的标志请求的字符串.
     */
    public void cancelRequest(String oldTag) {
        MyLog.e(oldTag, "mQueue != null : " + (mQueue != null));
        if (mQueue != null) {
            // This removes only the requests whose tag equals oldTag, and only from this
            // instance's queue.
            mQueue.cancelAll(oldTag);
        }
    }
}
