/*
 * Receives AsyncHttpClient responses and posts them to a Handler, which calls onSuccess with the
 * UTF-8 body of a 200 reply, or onFail with a status code and a text otherwise. Subclasses
 * override onSuccess and onFail. The base versions hide the optional dialog or progress bar and,
 * on failure, show a toast when a Context was given. Most other interface methods are left empty.
 */
package com.obdetra.map.net;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * 从AsyncHttpClientUtil发出的网络访问，可以都使用这个通用的
 *
 */

@SuppressLint("HandlerLeak")
public class DefaultAsyncCallback implements ResponseHandlerInterface {

    /**
     * Checked before mBar: the bar is hidden only when this is null or not showing.
     */
    private Dialog mDlg;

    private ProgressBar mBar;

    /**
     * Needed only for the failure toast; with the no-argument constructor no toast appears.
     */
    private Context mContext;

    public DefaultAsyncCallback(){
    }

    public DefaultAsyncCallback(Context context){
        mContext = context;
    }

    /**使用Dialog传值，也可为null
     *
     * @param dlg 如果没有值就传null
     */
    public DefaultAsyncCallback(Context context,Dialog dlg){
        this.mContext = context;
        this.mDlg = dlg;
    }

    public DefaultAsyncCallback(Context context, ProgressBar bar){
        mContext = context;
        mBar = bar;
    }

    @Override
    public void sendFinishMessage() {

    }

    @Override
    public void sendProgressMessage(int bytesWritten, int bytesTotal) {

    }

    @Override
    public void sendRetryMessage() {

    }

    @Override
    public void sendStartMessage() {

    }

    @Override
    public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        // what 1 routes to onFail on the Handler's thread, with the status code in arg1 and the
        // error's message as the text.
        Message message = new Message();
        message.what = 1;
        message.arg1 = statusCode;
        message.obj = error.getMessage();

        mHandler.sendMessage(message);

    }

    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {

        // Only status 200 counts as success; any other code, including other 2xx codes, takes the
        // failure branch.
        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

            // The whole body is read into a string here, before the switch to the Handler's
            // thread.
            String result = EntityUtils.toString(response.getEntity(),"utf-8");

            Message message = new Message();
            message.what = 0;
            message.obj = result;

            mHandler.sendMessage(message);

        }else{

            // The body is read to its end, so the connection goes back to the client's pool.
            if (response.getEntity() != null) response.getEntity().consumeContent();

            Message message = new Message();
            message.what = 1;
            message.arg1 = response.getStatusLine().getStatusCode();
            // A non-200 reply is passed on with a fixed error text in place of its body.
            message.obj = "返回数据错误！";

            mHandler.sendMessage(message);

        }

    }

    @Override
    public void setRequestHeaders(Header[] requestHeaders) {

    }

    @Override
    public void setRequestURI(URI requestURI) {

    }

    @Override
    public void setUseSynchronousMode(boolean useSynchronousMode) {

    }

    /**
     * Both getters return null because the matching setters store nothing.
     */
    @Override
    public URI getRequestURI() {
        return null;
    }

    @Override
    public Header[] getRequestHeaders() {
        return null;
    }

    //0：请求成功，1：请求失败
    private Handler mHandler = new Handler(){
        // The Handler was made with no Looper argument, so it is bound to the Looper of the thread
        // that constructs the callback, and onSuccess and onFail run there. what 0 carries the
        // body and what 1 carries a status code and a message.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch(msg.what){
                case 0:
                    onSuccess(String.valueOf(msg.obj));
                    break;
                case 1:
                    onFail(msg.arg1, String.valueOf(msg.obj));
                    break;
            }

        }
    };

    /**
     * The base version only clears the dialog or bar; an override that does not call super leaves
     * them visible.
     */
    public void onSuccess(String s) {

        if(mDlg != null && mDlg.isShowing()){
            mDlg.dismiss();
        }else if(mBar != null && mBar.getVisibility() == View.VISIBLE){
            mBar.setVisibility(View.GONE);
        }

    }

    /**
     * Called for both a non-200 reply and a reported request failure, with the code from arg1.
     */
    public void onFail(int code, String s) {

        if(mDlg != null && mDlg.isShowing()){
            mDlg.dismiss();
        }else if(mBar != null && mBar.getVisibility() == View.VISIBLE){
            mBar.setVisibility(View.GONE);
        }

        // Shown for every failure, whatever the status code.
        if(mContext != null)
            Toast.makeText(mContext, "访问网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();

    }

}
