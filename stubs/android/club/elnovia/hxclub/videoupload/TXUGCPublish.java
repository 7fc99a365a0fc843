// Replacement for the cloud video-upload SDK (the cloud is not reachable here): it reads the file
// and sends its bytes with the upload signature to the replacement server
// (POST http://api.example/json/open/vod_upload.php?signature=..&filename=..), reporting progress
// as they go, and completes with the video id and URL that the server answers.
package club.elnovia.hxclub.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TXUGCPublish {
    static final String UPLOAD_URL = "http://api.example/json/open/vod_upload.php";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;
    private volatile boolean mPublishing;
    private volatile boolean mCancelled;

    public TXUGCPublish(Context context, String customKey) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /**
     * Starts the upload on a worker thread.
     * @return 0 when it started; 1 while another upload runs, 2 without a signature, 3 when the file can't be read
     */
    public int publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        if (mPublishing)
            return 1;
        if (param == null || param.signature == null || param.signature.isEmpty())
            return 2;
        final File file = param.videoPath == null ? null : new File(param.videoPath);
        if (file == null || !file.isFile() || !file.canRead())
            return 3;
        mPublishing = true;
        mCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(param.signature, file);
            }
        }).start();
        return 0;
    }

    public void canclePublish() {
        mCancelled = true;
    }

    private void upload(String signature, File file) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        HttpURLConnection conn = null;
        try {
            final long total = file.length();
            conn = (HttpURLConnection) new URL(UPLOAD_URL + "?signature=" + URLEncoder.encode(signature, "UTF-8")
                    + "&filename=" + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(total);
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (mCancelled)
                        return;
                    out.write(buf, 0, n);
                    sent += n;
                    final long done = sent;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.onPublishProgress(done, total);
                        }
                    });
                }
            }
            InputStream body = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while (body != null && (n = body.read(buf)) != -1)
                bytes.write(buf, 0, n);
            JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
            if ("0".equals(answer.optString("status"))) {
                result.retCode = 0;
                result.descMsg = "";
                result.videoId = answer.getString("videoId");
                result.videoURL = answer.getString("videoURL");
            } else {
                result.retCode = 1;
                result.descMsg = answer.optString("msg", "上传失败");
            }
        } catch (Exception e) {
            result.retCode = 1;
            result.descMsg = "上传失败：" + e.getMessage();
        } finally {
            if (conn != null)
                conn.disconnect();
            mPublishing = false;
        }
        if (mCancelled)
            return;
        final TXUGCPublishTypeDef.TXPublishResult done = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onPublishComplete(done);
            }
        });
    }
}
