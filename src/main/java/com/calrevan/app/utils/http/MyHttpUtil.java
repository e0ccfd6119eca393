/*
 * Wraps OkHttp for the app's asynchronous GET, form POST and multipart upload calls, plus a
 * synchronous POST and a blocking file download. Each request builds a fresh client with two
 * interceptors: one sets per-request timeouts, with a longer read timeout for device binding, and
 * one adds the stored user token as a "token" header. Asynchronous responses are read fully as a
 * string, optionally appended to a log file on external storage, and then routed by
 * handleResponse. handleResponse picks which MyHttpCallBack methods fire from URL substrings and
 * the parsed response code. Callbacks run on OkHttp's dispatcher thread; only toasts are posted to
 * the UI thread.
 */
package com.calrevan.app.utils.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.a1anwang.okble.common.LogUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.bean.BaseResponse;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.ui.activity.register.LoginActivity;
import com.calrevan.app.utils.MyToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http工具类
 * post
 * get
 * post文件
 * 下载文件
 */
public class MyHttpUtil {

    /**
     * Static holder for the Context passed to init.
     */
    private static Context context;

    public static void init(Context context){
        MyHttpUtil.context=context;
    }

    //超时拦截器，绑定设备接口使用更长的读取超时
    private static Interceptor timeoutInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The match is a substring test on the whole URL, query included, so any URL
            // containing binding-dev gets a 180 s read timeout instead of 20 s; the connect
            // timeout is 10 s in both branches.
            if (request.url().toString().contains("binding-dev")){
                Response response = chain
                        .withConnectTimeout(10, TimeUnit.SECONDS)
                        .withReadTimeout(180, TimeUnit.SECONDS)
                        .proceed(request);
                return response;
            }else {
                Response response = chain
                        .withConnectTimeout(10, TimeUnit.SECONDS)
                        .withReadTimeout(20, TimeUnit.SECONDS)
                        .proceed(request);
                return response;
            }
        }
    };

    //Token拦截器
    private static Interceptor tokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The token is read again on every request, so a token stored after login is used
            // without rebuilding the client.
            String userToken = MyApp.getInstance().getUserToken();
            Request originalRequest = chain.request();
            Request.Builder builder = originalRequest.newBuilder();
            // With a null or empty token the request still goes out, just without the header, and
            // only an error log line marks it.
            if(TextUtils.isEmpty(userToken)){
                ViseLog.e("Token为空");
            }else {
                builder.addHeader("token" , userToken) ;
            }
            Request request = builder.build() ;
            return chain.proceed(request);
        }
    };

    //创建OkHttpClient
    private static OkHttpClient getClient(){
        // A new client is built per call, so each has its own dispatcher and connection pool and
        // requests share no connections.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(timeoutInterceptor);//超时拦截器
        builder.addInterceptor(tokenInterceptor);//Header添加token
        return builder.build();
    }

    /**
     * get方式请求
     */
    public static MyHttpOperation doGet(final String url,final Map<String,String> params, MyHttpCallBack httpCallBack){
        OkHttpClient httpClient=getClient();
        //拼接接口地址和参数
        String urlStr=url;
        // Example: params {a:"1", b:"x y"} give url?a=1&b=x%20y&, and the trailing '&' is cut
        // below; pair order follows the map's key iteration order.
        if(params!= null && params.size()>0){
            Set<String> set = params.keySet();
            urlStr=url+"?";
            for (String key : set) {
                urlStr+=Uri.encode(key)+"="+Uri.encode(params.get(key))+"&";
            }
            urlStr=urlStr.substring(0,urlStr.length()-1);
        }
        final String reUrl=urlStr;
        final Request request=new Request.Builder().url(reUrl).build();
        ViseLog.e( " get url:"+reUrl);
        Call call= httpClient.newCall(request);
        // The returned operation holds the enqueued Call so the caller keeps a handle on the
        // request.
        MyHttpOperation myHttpOperation=new MyHttpOperation();
        myHttpOperation.call=call;
        myHttpOperation.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport errors such as timeouts or no connection reach here; HTTP error
                // statuses arrive in onResponse with their body.
                ViseLog.e( " http error:"+e);
                writelog(reUrl,params,e.toString());
                if(httpCallBack!=null){
                    httpCallBack.onFailure(e);
                    httpCallBack.onComplete();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into memory, which also closes it; every status code, not
                // only 2xx, goes on to handleResponse.
                String responseStr=response.body().string();
                ViseLog.e("get url:"+reUrl+"\n response:"+responseStr);
                handleResponse(reUrl,params,responseStr,httpCallBack);
            }
        });
        return myHttpOperation;
    }

    /**
     * post方式请求
     */
    public static MyHttpOperation doPost(final String url,final Map<String,String> params, MyHttpCallBack httpCallBack){
        OkHttpClient httpClient=getClient();
        ViseLog.e( " post url:"+url+" params:"+params);
        Request request;
        // Null params give a request with no body, which OkHttp sends as GET; an empty map still
        // gives a POST with an empty form.
        if(params!=null){
            FormBody.Builder builder = new FormBody.Builder();
            for (String key :params.keySet()) {
                builder.add(key, params.get(key));
            }
            RequestBody requestBody = builder.build();
            request=new Request.Builder().url(url).post(requestBody).build();
        }else {
            request=new Request.Builder().url(url).build();
        }
        Call call= httpClient.newCall(request);
        MyHttpOperation myHttpOperation=new MyHttpOperation();
        myHttpOperation.call=call;
        myHttpOperation.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ViseLog.e( " http error:"+e);
                writelog(url,params,e.toString());
                if(httpCallBack!=null){
                    httpCallBack.onFailure(e);
                    httpCallBack.onComplete();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr=response.body().string();
                ViseLog.e("post url:"+url+(params==null?"":params.toString())+"\n response:"+responseStr);
                handleResponse(url,params,responseStr,httpCallBack);
            }
        });
        return myHttpOperation;
    }

    /**
     * post文件
     */
    public static MyHttpOperation postFile(final String url, String type, String fileName, String filePath, final Map<String,String> params, MyHttpCallBack httpCallBack){
        OkHttpClient httpClient=getClient();
        // Each form field from params goes into the same multipart body after the file part, which
        // uses type as its field name.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // 设置为表单类型
        builder.setType(MultipartBody.FORM);
        // File 参数
        File file = new File(filePath);
        // The file is opened only when OkHttp writes the body on its dispatcher thread, so a
        // missing file shows up as an IOException in onFailure.
        builder.addFormDataPart(type, fileName, RequestBody.create(MediaType.parse("multipart/form-data"), file));

        if(params!=null){
            for (String key:params.keySet()) {
                String value = params.get(key);
                builder.addFormDataPart(key, value);
                ViseLog.e("参数 "+key+" ："+value);
            }
        }
        MultipartBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        Call call= httpClient.newCall(request);
        MyHttpOperation myHttpOperation=new MyHttpOperation();
        myHttpOperation.call=call;
        myHttpOperation.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ViseLog.e( " http error:"+e);
                writelog(url,params,e.toString());
                if(httpCallBack!=null){
                    httpCallBack.onFailure(e);
                    httpCallBack.onComplete();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr=response.body().string();
                ViseLog.e("post url:"+url+(params==null?"":params.toString())+"\n response:"+responseStr);
                handleResponse(url,params,responseStr,httpCallBack);
            }
        });
        return myHttpOperation;
    }

    //写入日志
    private static void writelog(String url,Map<String,String> params,String log){
        // When MConfig.SaveHttpResponseLogo is off, nothing is built or written.
        if(MConfig.SaveHttpResponseLogo){
            if(params!=null){
                // url is a local parameter, so adding the params text here does not change the
                // caller's string.
                url+=" param:"+params.toString();
            }
            writelog(url+"\n\n"+log);
        }
    }

    //写入日志
    public static void writelog(String log){
        if(MConfig.SaveHttpResponseLogo){
            // Each entry is framed by arrow lines and stamped with the current time so entries
            // stay apart in the shared file.
            final String info="\n\n---------↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓-------------\n"+TimeUtils.getNowString()+"\n"+log+"\n\n---------↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑↑-----------";
            // The file name carries the app's launch time and the write appends, so one launch
            // collects all its entries in one file.
            final String path=Environment.getExternalStorageDirectory()+"/小歌豚/httplog_"+MyApp.getInstance().launchTime+".txt";
            FileIOUtils.writeFileFromString(path,info,true);
        }
    }

    //判断是哪个接口，处理Response
    private static void handleResponse(final String url,final Map<String,String> params,final String response,MyHttpCallBack back){
        // Every response is logged, when logging is on, before any routing, including those whose
        // JSON fails to parse.
        writelog(url,params,response);
        //以下接口不解析返回值，直接回调原始字符串
        if(url.contains("get-play-status") /*获取播放状态*/
                ||url.contains("get-next-music")/*获取下一首歌曲*/
                ||url.contains("send-cmd-dev") /*向设备发送指令*/
                ||url.contains("binding-dev")/*绑定设备*/
                ||url.contains("app/version")/*获取最新版本号*/
        ){
            if (back!=null){
                back.onResponse(response);
                back.onComplete();
            }
            return;
        }

        //处理返回结果
        BaseResponse bs;
        try {
            // A null result, such as from an empty body, is turned into an exception so it takes
            // the same failure path as malformed JSON.
            bs= GsonUtils.fromJson(response,BaseResponse.class);
            if(bs==null){
                throw new IllegalStateException("empty response");
            }
        }catch (Exception e){
            // On parse failure the callback gets onFailure, then onComplete, then onResponse(null,
            // raw), so a caller can still read the text.
            if(back!=null){
                back.onFailure(e);
                back.onComplete();
                back.onResponse(null,response);
            }
            return;
        }
        //查询该设备对应的版本号/推送消息接口/微信登录 不判断code，直接回调
        if (url.contains("dev-version")/*查询该设备对应的版本号*/
                ||url.contains("send-message")/*推送消息*/
                ||url.contains("we-login")/*微信登录*/) {
            if (back != null) {
                back.onResponse(bs,response);
                back.onResponse(response);
                back.onComplete();
            }
        }else if(bs.code==MConfig.FailedCode){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyToastUtils.show(bs.msg);
                }
            });
            if(back!=null){
                back.onComplete();
            }
        }else if(bs.code==MConfig.TokenUnAuthedCode){
            Activity currentActivity= ActivityStackManager.getInstance().getTopActivity();
            if(currentActivity!=null){
                Intent intent=new Intent(currentActivity,LoginActivity.class);
                currentActivity.startActivity(intent);
            }
        }else if(bs.code==MConfig.SuccessCode){
            if(back!=null){
                back.onResponse(bs,response);
                back.onResponse(response);
                back.onComplete();
            }
        }else{//其它请求

            // For any other code these two URLs still get the raw string; all other URLs get a
            // toast of a non-null message and onComplete.
            if(url.contains("we-login")/*微信登录*/){
                if(back!=null){
                    back.onResponse(response);
                    back.onComplete();
                }
                return;
            }else if(url.contains("is-mobile-register")/*手机号是否注册*/){
                if(back!=null){
                    back.onResponse(response);
                    back.onComplete();
                }
                return;
            }
            if(bs.msg!=null){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show(bs.msg);
                    }
                });
            }
            if(back!=null){
                back.onComplete();
            }
        }
    }

    /**
     * 同步post请求
     */
    public static String doSyncPost(final String url, final Map<String,String> params){
        // Blocks the calling thread until the reply arrives, so it must not run on Android's main
        // thread; it returns the body for any status and null on an IOException.
        OkHttpClient httpClient=getClient();
        Request request;
        if(params!=null){
            FormBody.Builder builder = new FormBody.Builder();
            for (String key :params.keySet()) {
                builder.add(key, params.get(key));
            }
            RequestBody requestBody = builder.build();
            request=new Request.Builder().url(url).post(requestBody).build();
        }else {
            request=new Request.Builder().url(url).build();
        }
        LogUtils.e( " sync post url:"+url+params);
        Call call= httpClient.newCall(request);
        try {
            Response response = call.execute();
            String body = response.body().string();
            LogUtils.e( " sync post url:"+url+"\n result:"+body);
            return body;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Content type for the JSON variant of doSyncPost below.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static String doSyncPost(final String url, final String json){
        OkHttpClient httpClient=getClient();
        Request request;
        // A null json gives a request with no body, sent as GET; otherwise the string is posted as
        // UTF-8 JSON.
        if(json!=null){
            RequestBody body = RequestBody.create(JSON, json);
            request=new Request.Builder().url(url).post(body).build();
        }else{
            request=new Request.Builder().url(url).build();
        }
        LogUtils.e( " sync post url:"+url+json);
        Call call= httpClient.newCall(request);
        try {
            Response response = call.execute();
            String body = response.body().string();
            LogUtils.e( " sync post url:"+url+"\n result:"+body);
            return body;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 同步的方式下载文件
     */
    public static boolean downFile(String url,String outPath){
        // Blocks the calling thread; true means a 2xx response whose whole body was written to
        // outPath.
        OkHttpClient httpClient=getClient();
        try {
            long startTime=System.currentTimeMillis()/1000;
            Request request=new Request.Builder().url(url).build();
            Call call= httpClient.newCall(request);
            try (Response response=call.execute()) {
                // A non-2xx status returns false before outPath is opened, so no file is created.
                if(!response.isSuccessful()){
                    return false;
                }
                // Both streams are closed by try-with-resources; if reading fails partway, the
                // bytes already written stay in outPath and the method returns false.
                try (InputStream inputStream=response.body().byteStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(outPath)) {
                    // A 4 KB buffer; only the byte count that read reports is written, so the last
                    // partial chunk is not padded.
                    byte[] buffers=new byte[1024*4];
                    int input;
                    while ((input=inputStream.read(buffers))!=-1){
                        fileOutputStream.write(buffers,0,input);
                    }
                    fileOutputStream.flush();
                }
            }
            long endTime=System.currentTimeMillis()/1000;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //回调
    public interface MyHttpCallBack{
        /**
         * Both onResponse overloads have empty defaults, so an implementer overrides only the form
         * it needs; handleResponse decides per URL and code which ones fire.
         */
        default void onResponse(String response){}//返回的Json字符串
        default void onResponse(BaseResponse baseResponse,String response){}//返回解析好的对象
        /**
         * Receives transport IOExceptions from the async calls and JSON parse errors from
         * handleResponse.
         */
        void onFailure(Exception e);//http错误
        void noNetwork();//无网络
        void onComplete();//接口请求完成
    }
}
