/*
 * Downloads one url to a file on a background thread while a ProgressDialog is shown, and offers a
 * retry when the download fails. downFile keeps its arguments in fields so the retry dialog can
 * call it again with the same values. The worker writes to a temporary name, and only after a 200
 * status does it delete any old target file and rename the temporary file into place. Progress
 * percentages and failures go to the private updatehandler, which either updates the dialog or
 * asks the user to retry. The caller's Handler gets DOWNLOAD_OK on success, and DOWNLOAD_ERROR
 * only when the user declines the retry.
 */
package com.hp.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hp.SunshineDoctor.R;
import com.hp.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileMgr {
    private Context context;
    private String fileSaveName;//下载的文件名
    private String tag="DownLoadFileMgr";
    private String separator = "_";
    private Handler handler;
    /**
     * The directory and file name are joined by plain string concatenation, so the directory
     * string must end with its own path separator: "dl/" and "a.apk" give "dl/a.apk".
     */
    private String fileSaveDir;//文件保存的目录
    private OutputStream outputStream = null;
    private ProgressDialog progressDialog;
    private String progressDialogTitle;     //进度框title
    private String progressDialogMessage;   //进度提示框中的文字。
    private boolean Cancelable;
    private String downUrlString;
    private boolean horizontal;
    private HttpURLConnection connection;
    /**
     * DOWNLOAD_OK goes to the caller's handler and UPDATE_PROCESS only to updatehandler.
     * DOWNLOAD_ERROR goes to updatehandler first and is forwarded to the caller only when the
     * retry is declined.
     */
    public static final int DOWNLOAD_OK=1;
    public static final int DOWNLOAD_ERROR=-1;
    public static final int UPDATE_PROCESS=0;

    public DownLoadFileMgr(Context context,String fileDir,String fileName){
        this.context = context;
        this.fileSaveName = fileName;
        this.fileSaveDir = fileDir;
    }

    public void downFile(final Handler handler,String progressDialogTitle,String progressDialogMessage,boolean Cancelable,final String downUrlString,final boolean horizontal){
        this.handler = handler;
        this.progressDialogTitle = progressDialogTitle;
        this.progressDialogMessage = progressDialogMessage;
        this.Cancelable = Cancelable;
        this.downUrlString = downUrlString;
        this.horizontal = horizontal;
        try{
            // With a null context no dialog is shown and no download starts.
            if (context != null){
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(progressDialogTitle);
                //设置对话框信息。
                progressDialog.setMessage(progressDialogMessage);
                //设置表示不确定进度的模式
                progressDialog.setIndeterminate(false);
                //设置进度条样式
                if(horizontal){
                    // Without horizontal the dialog keeps its default spinner style, and the read
                    // loop sends no progress messages.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                }
                //设置同时响应点击屏幕和返回键2种方法来隐藏进度条
                progressDialog.setCancelable(Cancelable);
                //对话框展现在屏幕上
                progressDialog.show();
                new Thread() {
                    public void run() {
                        // 先下载到带前缀的临时文件
                        File fileDownLoad = new File(fileSaveDir + separator + fileSaveName);
                        // The temporary file sits beside the target with an underscore before its
                        // name, so "dl/" and "a.apk" give "dl/_a.apk".
                        try {
                            URL url = new URL(downUrlString);
                            connection = (HttpURLConnection) url.openConnection();
                            MyLog.e(tag, tag+".java  downFile() :下载地址  " + downUrlString);
                            // Connecting and each read wait at most 10 seconds, and a timeout
                            // throws into the catch below.
                            connection.setConnectTimeout(10000);
                            connection.setReadTimeout(10000);
                            InputStream is = connection.getInputStream();
                            //文件的总大小。
                            int fileSize = connection.getContentLength();
                            MyLog.e(tag, tag+".java  downFile() :" + fileSaveName + "文件大小" + fileSize);

                            //主要解决升级过程中fileSaveDir不存在
                            File part = new File(fileSaveDir);
                            // The directory is created before the output stream opens, because
                            // FileOutputStream fails when the parent directory is missing.
                            part.mkdirs();
                            MyLog.e(tag, tag+".java  downFile() :" + fileSaveDir + fileSaveName + "开始下载");
                            outputStream = new FileOutputStream(fileDownLoad);
                            //读字节的缓存。
                            byte[] b = new byte[1024];
                            int byteread = 0;
                            //已读取的字节数。
                            int readedSize = 0;
                            int process = 0;
                            while ((byteread = is.read(b)) != -1) {
                                outputStream.write(b, 0, byteread);

                                if(horizontal){
                                    readedSize += byteread;
                                    // The float cast keeps the fraction before truncating to a
                                    // whole percent, so 512 of 2048 bytes gives 25.
                                    process = (int) (((float) readedSize * 100) / fileSize);
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putInt("process", process);
                                    msg.setData(data);
                                    msg.what = UPDATE_PROCESS;
                                    // Each chunk of up to 1024 bytes posts one message, because
                                    // updatehandler changes the dialog on its own thread rather
                                    // than on this worker thread.
                                    updatehandler.sendMessage(msg);
                                }

                            }

                            MyLog.e(tag, tag+".java  downFile() 下载状态码:" + connection.getResponseCode());
                            // The status is checked only after the whole body has been read. Any
                            // code other than 200 throws into the catch, which deletes the
                            // temporary file.
                            if (connection.getResponseCode() == 200) {

                                outputStream.flush();
                                outputStream.close();
                                is.close();
                                connection.disconnect();
                                progressDialog.dismiss();

                                //下载完毕则删除同名的旧文件，并把临时文件重命名。
                                File oldFile = new File(fileSaveDir + fileSaveName);
                                if(oldFile.exists()){
                                    oldFile.delete();
                                }
                                // A failed rename is only logged, and DOWNLOAD_OK is still sent
                                // afterwards.
                                if (fileDownLoad.renameTo(new File(fileSaveDir + fileSaveName)))
                                    MyLog.e(tag, tag+".java  downFile() :文件renameTo成功");
                                else {
                                    MyLog.e(tag, tag+".java  downFile() :文件renameTo失败");
                                }
                            } else {
                            throw new RuntimeException(tag+".java  downFile() " + "下载的状态码出错了：" + connection.getResponseCode());
                            }
                            MyLog.e(tag, tag+".java  downFile() :" + fileSaveDir + fileSaveName + "下载完成");
                            handler.sendEmptyMessage(DOWNLOAD_OK);

                        } catch (Exception e) {
                            // A failure from the network, from file writing or from the status
                            // check dismisses the dialog, removes the partial temporary file and
                            // hands DOWNLOAD_ERROR to updatehandler instead of the caller's
                            // handler.
                            progressDialog.dismiss();
                            if(fileDownLoad.exists()) {
                                fileDownLoad.delete();
                            }
                            MyLog.e(tag, "DownLoadFileMgr.java  downFile():" + fileSaveName + "下载出错     错误信息：" + e.getMessage());
                            updatehandler.sendEmptyMessage(DOWNLOAD_ERROR);
                        }
                    }
                }.start();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The handler is created during field initialisation, so it binds to the Looper of the thread
     * that constructs this object, and that thread must have one.
     */
    private Handler updatehandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_ERROR:
                    //由于网络原因下载失败后提示下载是否重试。
                    if(!((Activity) context).isFinishing()){
                        // Context is cast to Activity just above, so the retry dialog needs an
                        // Activity context, and it is skipped once that Activity is finishing.
                        new AlertDialog.Builder(context)
                                .setTitle(fileSaveName+ "  " + "提示")
                                .setIcon(R.drawable.message)
                                .setMessage("由于网络原因下载失败，是否要重新下载？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The retry reuses the arguments stored by the previous
                                        // downFile call and shows a fresh ProgressDialog.
                                        downFile(handler,progressDialogTitle,progressDialogMessage,Cancelable,downUrlString,horizontal);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // Only on this path does the caller learn that the download
                                // failed; the dialog closes after the message is queued.
                                handler.sendEmptyMessage(DOWNLOAD_ERROR);
                                dialog.dismiss();
                            }
                        }).show();
                    }
                    break;
                case UPDATE_PROCESS:
                    int process=msg.getData().getInt("process");
                    //设置进度条按读取的百分比进度更新。
                    progressDialog.setProgress(process);
                    break;
            }
        };
    };
}
