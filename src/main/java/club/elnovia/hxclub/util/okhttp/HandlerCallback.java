/*
 * Passes OkHttp's background results to the UI: failures and response bodies are posted to a
 * main-thread handler, the body arriving as a UTF-8 string when resultType is "string" and as raw
 * bytes otherwise.
 */
package club.elnovia.hxclub.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 把OkHttp的结果交给主线程上的CallbackUI
 */
public class HandlerCallback implements Callback {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final OkHttpUtils.CallbackUI callbackUI;
    private final String                 resultType;

    public HandlerCallback(OkHttpUtils.CallbackUI callbackUI, String resultType) {
        this.callbackUI = callbackUI;
        this.resultType = resultType;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callbackUI.onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read fully on OkHttp's thread, since reading blocks; an IOException here is
        // not passed to callbackUI.
        final byte[] bytes = response.body().bytes();
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("string".equals(resultType))
                        callbackUI.onResponse(new String(bytes, "UTF-8"));
                    else
                        callbackUI.onResponse(bytes);
                } catch (Exception e) {
                    callbackUI.onFailure(e);
                }
            }
        });
    }
}
