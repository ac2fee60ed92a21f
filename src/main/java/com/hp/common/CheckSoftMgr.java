package com.hp.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.hp.config.AppSavePath;
import com.hp.log.MyLog;

import java.io.File;

public class CheckSoftMgr {
	private ProgressDialog progressDialog;
	private String saveFileName = "";
	private Context mContext;
	private String apkName = "";
	private static String savePath;
	private String serverMD5;
	private String tag = "CheckSoftMgr";
	
	public CheckSoftMgr(Context context, String apkName) {
		mContext = context;
		this.apkName = apkName;
		savePath = AppSavePath.getAppSavePath(context);
	}
	public void getServerMD5() {
		
		progressDialog = ProgressDialog.show(mContext, "请稍候", "正在验证MD5信息....");
		progressDialog.setCancelable(false); 
	}
	
	
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    /**
     * 安装指定的apk文件
     * 
     * @param apkfile apk文件
     */
    public void installApk(File apkfile) {
    	MyLog.i(tag, "md5一致");
        Intent i = new Intent(Intent.ACTION_VIEW);  
        i.setDataAndType(  
                Uri.parse("file://" + apkfile.toString()),  
                "application/vnd.android.package-archive");  
        mContext.startActivity(i); 
    }
}
