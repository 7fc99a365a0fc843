/*
 * Wraps one shared OkHttpClient to send form POST or plain GET requests for text under four cache
 * strategies, and to download files on a background thread. configClient must run before any
 * request, because every request method reads the static client. GET calls pass through
 * requestPost with null params, then requestPostBase builds the request, picks a strategy from
 * cacheType and chains cache and network calls through HandlerCallback objects. Downloads stream
 * into a timestamped temporary file in saveFile, which is renamed to the target name once
 * complete; threadState, keyed by URL, lets cancle stop a download between buffer reads, while
 * cancleAll cancels queued and running calls by request tag.
 */
package club.elnovia.hxclub.util.okhttp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.util.common.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp的简易封装类
 */
public class OkHttpUtils {

    public static final String TAG = "dy";

    /****
     * OKHttp的主对象
     */
    public static OkHttpClient client;

    /***
     * 默认缓存大小
     */
    public static int SIZE_OF_CACHE = 10 * 1024 * 1024;//10 MiB


    /**
     * 下载时用于保存下载状态，为true时停止下载
     */
    public static Map<String,Boolean> threadState=new ConcurrentHashMap<>();

    /**
     * 配置缓存,目录位于外部存储的根目录下
     *
     * @param cachedir 缓存的目录
     */
    public static void configClient(String cachedir) {
        // The path is plain string concatenation onto the storage root, so cachedir should start
        // with a separator, e.g. "/hxclub/cache".
        File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + cachedir);
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        // Applies the default 10 MiB cache and a 60-second limit to connect, read and write.
        configClient(cacheDir,SIZE_OF_CACHE,60);
    }


    /**
     * 配置缓存
     *
     * @param cacheDir     缓存文件要存放的地址
     * @param sizeOfCache  能缓存的多大
     * @param time_out_sec 网络连接超时时间,在网络通畅的情况下，超过此时间认定为超时。
     */
    public static void configClient(File cacheDir, int sizeOfCache,int time_out_sec) {
        // Replaces the static client on every call; requests built afterwards, and cancleAll's
        // dispatcher lookup, use the new instance.
        client = new OkHttpClient().newBuilder().//
                connectTimeout(time_out_sec, TimeUnit.SECONDS).//
                readTimeout(time_out_sec,TimeUnit.SECONDS).//
                writeTimeout(time_out_sec,TimeUnit.SECONDS).//
                cache(new Cache(cacheDir, sizeOfCache)).//使用http缓存
                addNetworkInterceptor(new Interceptor() {//负责response缓存的处理
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        int maxAge = 60; // 在线缓存在1分钟内可读取
                        return originalResponse.newBuilder()
                                .header("Cache-Control", "public, max-age=" + maxAge)
                                .removeHeader("Pragma")
                                .build();
                    }
                }).//
                build();
    }

    /**
     * Get网络请求的封装
     *
     * @param context        对应的上下文
     * @param url            对应的url
     * @param callbackString 使用url为变量的回调
     * @param cacheType      使用的缓存的方式
     */
    public static void requestGet(final Context context, final String url, final CallbackUI callbackString, int cacheType) {
        // Null tag: requestPostBase then falls back to the context's simple class name.
        requestGet(context,url,callbackString,cacheType,null);
    }

    /**
     * Get网络请求的封装
     *
     * @param context        对应的上下文
     * @param url            对应的url
     * @param callbackString 使用url为变量的回调
     * @param cacheType      使用的缓存的方式
     * @param tag            实现访问多个路径使用多个response，而不会将数据错乱
     */
    public static void requestGet(final Context context,  final String url, final CallbackUI callbackString, int cacheType,String tag) {
        // Null url or callback makes this a silent no-op; null params means no body is attached,
        // so the request stays a GET.
        if (url != null && callbackString != null)
            requestPost(context,url,callbackString,cacheType,tag,null);
    }


    /**
     * Post网络请求的封装
     *
     * @param context        对应的上下文
     * @param url            对应的url
     * @param callbackString 使用url为变量的回调
     * @param cacheType      使用的缓存的方式
     * @param params         post请求对应的参数
     */
    public static void requestPost(final Context context,final String url, final CallbackUI callbackString, int cacheType, Map<String,String> params) {
        requestPost(context,url,callbackString,cacheType,null,params);
    }

    /**
     * @param context 上下文
     * @return 返回是否有可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        // getActiveNetworkInfo gives null when no network is active, which is reported as false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null)
            return network.isAvailable();
        return false;
    }


    /**
     * Post网络请求的封装
     *
     * @param context        对应的上下文
     * @param url            对应的url
     * @param callbackString 使用url为变量的回调
     * @param cacheType      使用的缓存的方式
     * @param tag            实现访问多个路径使用多个response，而不会将数据错乱
     * @param params         post请求对应的参数
     */
    public static void requestPost(final Context context, final String url, final CallbackUI callbackString, int cacheType,String tag, Map<String,String> params) {
        // Every HandlerCallback created for this request receives the literal "string" as its
        // resultType.
        requestPostBase(context,url,callbackString,cacheType,tag,params,"string");
    }

    /**
     * Returns without any callback if url or callback is null, and also sends nothing and calls
     * nothing for an unknown cacheType, which reaches the default branch. The one rBuilder is
     * shared by the first attempt and any fallback; each responseFrom method overwrites its cache
     * control before building.
     */
    public static void requestPostBase(final Context context, final String url, final CallbackUI callbackString, int cacheType,String tag, Map<String,String> params,final String resultType){
        if (url == null || callbackString == null)
            return;
        final Request.Builder rBuilder = new Request.Builder();
        if (params != null) {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }
            rBuilder.post(builder.build());
        }
        rBuilder.url(url);
        // The default tag lets cancleAll(context.getClass().getSimpleName()), e.g. "MainActivity",
        // cancel every untagged request issued from that screen.
        rBuilder.tag(tag==null?context.getClass().getSimpleName():tag);
        // The toast appears for every strategy when offline, including ONLY_CACHED, which may
        // still succeed from the cache.
        if(!isNetworkConnected(context))
            CommonUtils.toast(context,context.getString(R.string.noNet));

        //请求结果封装到HandlerCallback中处理，再还回给callbackString
        switch (cacheType) {
            case CacheType.ONLY_NETWORK:
                // Offline, failure is reported at once on the caller's thread and no request is
                // sent.
                if (!isNetworkConnected(context)) {
                    callbackString.onFailure(new Exception(context.getString(R.string.noNet)));
                } else
                    responseFromNetwork(rBuilder, new HandlerCallback(callbackString,resultType));
                break;
            // No connectivity check here, since a forced cache read never touches the network.
            case CacheType.ONLY_CACHED:
                responseFromCache(rBuilder, new HandlerCallback(callbackString,resultType));
                break;
            case CacheType.CACHED_ELSE_NETWORK:
                responseFromCache(rBuilder, new HandlerCallback(callbackString,resultType) {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // With FORCE_CACHE, OkHttp answers a cache miss with a synthetic 504
                        // response rather than an error, so any non-200 code is treated as a miss
                        // and the network is tried next.
                        if (response.code() == 200) {
                            super.onResponse(call, response);
                        } else {
                            if (!isNetworkConnected(context)) {
                                callbackString.onFailure(new Exception(context.getString(R.string.noNet)));
                            } else
                                responseFromNetwork(rBuilder, new HandlerCallback(callbackString,resultType));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed cache call falls back to the network the same way a miss does.
                        if (!isNetworkConnected(context)) {
                            callbackString.onFailure(new Exception(context.getString(R.string.noNet)));
                        } else
                            responseFromNetwork(rBuilder, new HandlerCallback(callbackString,resultType));
                    }
                });
                break;
            case CacheType.NETWORK_ELSE_CACHED:
                // Network first; an IOException or a non-200 code falls back to the cache.
                responseFromNetwork(rBuilder, new HandlerCallback(callbackString,resultType) {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The inner CallbackUI adapts the cache result back to the caller, so the
                        // caller sees a single outcome from either source.
                        responseFromCache(rBuilder, new HandlerCallback(new CallbackUI() {
                            @Override
                            public void onFailure(Exception e) {
                                // With no network the caller hears of it as such, else it gets the
                                // cache's failure.
                                if (!isNetworkConnected(context)) {
                                    callbackString.onFailure(new Exception(context.getString(R.string.noNet)));
                                } else
                                    callbackString.onFailure(e);
                            }

                            @Override
                            public void onResponse(String result) throws Exception {
                                // Cached text failing CommonUtils.isAvailable is rejected by
                                // throwing instead of being handed to the caller.
                                if (!CommonUtils.isAvailable(result)) {
                                    throw new Exception("缓存无效");
                                }
                                callbackString.onResponse(result);
                            }
                        },resultType));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-200 network reply, e.g. 500, also tries the cache; this branch
                        // forwards the cached result without the isAvailable check.
                        if (response.code() == 200) {
                            super.onResponse(call, response);
                        } else
                            responseFromCache(rBuilder, new HandlerCallback(new CallbackUI() {
                                @Override
                                public void onFailure(Exception e) {
                                    if (!isNetworkConnected(context)) {
                                        callbackString.onFailure(new Exception(context.getString(R.string.noNet)));
                                    } else
                                        callbackString.onFailure(e);
                                }

                                @Override
                                public void onResponse(String result) throws Exception {
                                    callbackString.onResponse(result);
                                }
                            },resultType));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 只从网络提交
     *
     * @param rBuilder       请求体的builder
     * @param handlerCallback 回调
     */
    public static void responseFromNetwork(Request.Builder rBuilder, HandlerCallback handlerCallback) {
        // FORCE_NETWORK skips the cache for the read, though the interceptor still lets the fresh
        // response be stored; enqueue returns at once and the callback runs on an OkHttp worker
        // thread.
        rBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        client.newCall(rBuilder.build()).enqueue(handlerCallback);
    }

    /**
     * 只从缓存提交
     *
     * @param rBuilder       请求提的builder
     * @param handlerCallback 回调
     */
    public static void responseFromCache(Request.Builder rBuilder, HandlerCallback handlerCallback) {
        // FORCE_CACHE never goes to the network and accepts stale entries, so the 60-second
        // max-age set by the interceptor does not limit it.
        rBuilder.cacheControl(CacheControl.FORCE_CACHE);
        client.newCall(rBuilder.build()).enqueue(handlerCallback);
    }



    /**
     * Get网络请求的封装(下载)
     * @param context        对应的上下文
     * @param url            对应的url
     * @param fileDir        保存目录
     * @param fileName       保存的文件名
     * @param callbackString 使用url, 进度progress, 文件file为变量的回调
     */
    public static void requestDownload(final Context context, final String url, final String fileDir,final String fileName, final CallbackUI callbackString) {
        requestDownload(context,url, fileDir,fileName,callbackString,null);
    }

    /**
     * Get网络请求的封装(下载)
     *
     * @param context        对应的上下文
     * @param url            对应的url
     * @param fileDir        保存目录
     * @param fileName       保存的文件名
     * @param callbackString 使用url, 进度progress, 文件file为变量的回调
     * @param tag            标记此次
     */
    public static void requestDownload(final Context context, final String url, final String fileDir, final String fileName, final CallbackUI callbackString,String tag) {
        // Null url, callback or fileDir returns silently; being offline is reported through
        // onFailure before any thread starts.
        if (url == null || callbackString == null || fileDir == null)
            return;
        if(!isNetworkConnected(context)){
            callbackString.onFailure(new Exception("网络连接异常"));
            return;
        }
        Request.Builder builder=new Request.Builder().url(url);
        // Unlike requestPostBase there is no default tag, so cancleAll reaches a download only
        // when a tag is given.
        if(tag!=null)
            builder.tag(tag);
        final Request request=builder.build();
        // Resets the cancel flag before starting; two downloads of the same URL share this one
        // flag.
        threadState.put(url,false);
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // execute blocks, which is why the download runs on its own thread; saveFile
                    // consumes the body.
                    Response response= client.newCall(request).execute();
                    if(response!=null&&response.code()==200){
                        saveFile(context,url,response,fileDir,fileName,callbackString);
                    }else {
                        // A non-200 response is closed here and then reported through the catch
                        // below.
                        if (response != null)
                            response.close();
                        throw new IOException("requestDownload：response==null");
                    }
                } catch (IOException e) {
                    // onFailure is called on the download thread, not the UI thread.
                    callbackString.onFailure(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Takes effect only inside saveFile's read loop, and only for a url string equal to the one
     * given to requestDownload.
     */
    public static void cancle(String url){
        threadState.put(url,true);
    }

    /**
     * Writes the body to a temporary file, reporting progress through onProgress, then renames it
     * to fileDir + fileName and calls onResponse with that path.
     */
    public static void saveFile(Context context, String url, Response response, String fileDir, String fileName, CallbackUI callbackString) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        float lastProgress=0;
        // The temporary name keeps everything from the first '.', e.g. fileName "app.v2.apk" at
        // time 12345 gives "12345.v2.apk".
        String cfname = System.currentTimeMillis() + fileName.substring(fileName.indexOf('.'));
        try {
            long sum = 0;
            is = response.body().byteStream();
            long total = response.body().contentLength();
            File dir = new File(fileDir);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, cfname);
            fos = new FileOutputStream(file);
            // Reads at most 2048 bytes per pass.
            while ((len = is.read(buf)) != -1) {
                // Checked once per 2048-byte buffer. On cancel it deletes the partial temp file and
                // returns without calling onResponse or onFailure; finally still closes both streams.
                if(threadState.get(url)) {
                    fos.close();
                    file.delete();
                    return;
                }
                sum += len;
                fos.write(buf, 0, len);
                // Progress is reported only once it has risen more than 0.01 since the last
                // report, or at the final byte; each full buffer adds 0.002048 to a 1,000,000-byte
                // file, so roughly every fifth buffer, about 10,240 bytes, triggers a callback.
                float progress=sum * 1.0f / total;
                if (progress-lastProgress>0.01f|| sum == total) {
                    callbackString.onProgress(progress,total,file);
                    lastProgress=progress;
                }
            }
            // A final report at 1.0 is always sent, even if the threshold skipped the last chunk.
            callbackString.onProgress(1.0f,total,file);//防止没有掉用progress=100的回调

            if (file.exists()) {
                // The target path is string concatenation while the temporary file uses File(dir,
                // cfname), so fileDir must end with a separator, e.g. "/sdcard/dl/" + "a.apk", for
                // both to share a directory.
                File trueFile = new File(fileDir + fileName);//把原来的删除，把现在的重命令为传递过来的参数
                if (trueFile.exists())
                    trueFile.delete();
                // Any existing target is deleted first so that the rename can take its place.
                file.renameTo(new File(fileDir + fileName));
                Uri uri = Uri.fromFile(new File(fileDir + fileName));
                // Asks the media scanner to index the finished file so other apps can see it.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                callbackString.onResponse(fileDir + fileName);
            }

        } catch (Exception e) {
            // Removes the partial temporary file, built with the same fileDir + cfname
            // concatenation, before reporting the error.
            File file = new File(fileDir + cfname);
            if (file.exists())
                file.delete();
            e.printStackTrace();
            callbackString.onFailure(e);

        } finally {
            // Runs after success, failure and the cancel return alike; a failed close deletes the
            // temporary file and reports onFailure.
            try {
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                File file = new File(fileDir + cfname);
                if (file.exists())
                    file.delete();
                callbackString.onFailure(e);
            }
        }

    }

    /**
     * saveFile drives this callback with onProgress for the temporary file and then onResponse
     * with the final path; onResponse(byte[]) and onProgress do nothing unless overridden.
     */
    public abstract static class CallbackUI {
        public abstract void onFailure(Exception e);

        public abstract void onResponse(String response) throws Exception;

        public void onResponse(byte[] bytes) throws Exception{}

        /**
         * 只用于下载过程中
         * @param progress 下载进度(0.00~1.00)
         * @param total    文件总大小
         * @param file     正在写入的临时文件
         */
        public void onProgress(float progress, long total, File file){}
    }

    public static void requestUpdate(){

    }

    /**
     * Writes the exception message to the log at error level under TAG.
     */
    public static void httpError(Exception e) {
        Log.e(TAG, e.getMessage());
    }

    /**
     * Cancels all queued and running calls with given tag.
     * 取消所有等待中和执行中的Calls，按照tag
     */
    public static void cancleAll(Object tag) {
        // queuedCalls and runningCalls return snapshots, and locking the dispatcher keeps the
        // queues from changing during the scan; tag must be non-null because equals is called on
        // it.
        Dispatcher dispatcher = client.dispatcher();
        synchronized (dispatcher) {
            // Cancelling an enqueued call makes OkHttp report it to that call's onFailure, which
            // then follows the strategy's own failure branch.
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }

            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }
        }
    }

}
