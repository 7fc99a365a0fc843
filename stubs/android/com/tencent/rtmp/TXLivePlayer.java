// Stand-in for the Tencent player SDK (not served here), written from the calls VedioPlayer makes:
// it plays a URL with the platform MediaPlayer into a TXCloudVideoView and reports 2004 when
// playing begins, 2005 once a second with the position and duration in seconds, and 2006 at the
// end. A URL the platform cannot open reports nothing (the error is logged).
package com.tencent.rtmp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView view;
    private ITXLivePlayListener listener;
    private MediaPlayer player;
    private boolean prepared, paused;
    private int renderMode;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared) return;
            Bundle bundle = new Bundle();
            bundle.putInt("EVT_PLAY_PROGRESS", player.getCurrentPosition() / 1000);
            bundle.putInt("EVT_PLAY_DURATION", player.getDuration() / 1000);
            event(2005, bundle);
            handler.postDelayed(this, 1000);
        }
    };

    public TXLivePlayer(Context context) {
        this.context = context;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    /** 0 fills the view, 1 fits the picture in it; kept only, as the surface shows the whole picture. */
    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /** Degrees the picture is turned by (0 is portrait). */
    public void setRenderRotation(int rotation) {
        if (view != null) view.setRotation(rotation);
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /** type tells the stream kind (4 is an MP4 file); the platform player finds it out itself. */
    public int startPlay(String url, int type) {
        stopPlay(false);
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        paused = false;
        try {
            mp.setDataSource(context, android.net.Uri.parse(url));
        } catch (Exception e) {
            Log.w("TXLivePlayer", "cannot open " + url, e);
            stopPlay(false);
            return -1;
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                if (m != player) return;
                prepared = true;
                if (!paused) m.start();
                event(2004, new Bundle());
                handler.post(progress);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (m != player) return;
                handler.removeCallbacks(progress);
                event(2006, new Bundle());
            }
        });
        if (view != null) view.setPlayer(mp);
        mp.prepareAsync();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(progress);
        if (player != null) {
            if (view != null) view.setPlayer(null);
            player.release();
            player = null;
        }
        prepared = false;
        return 0;
    }

    public void pause() {
        paused = true;
        if (player != null && prepared && player.isPlaying()) player.pause();
        handler.removeCallbacks(progress);
    }

    public void resume() {
        paused = false;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(progress);
            handler.post(progress);
        }
    }

    /** Seconds from the start. */
    public int seek(int time) {
        if (player == null || !prepared) return -1;
        player.seekTo(time * 1000);
        return 0;
    }

    private void event(int event, Bundle bundle) {
        if (listener != null) listener.onPlayEvent(event, bundle);
    }
}
