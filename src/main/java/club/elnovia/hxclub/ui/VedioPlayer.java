/*
 * Video player view that wraps a TXLivePlayer. It offers play and pause, one seek bar for the
 * normal layout and one for full screen, a full-screen toggle that rotates the host activity, and
 * control bars that hide themselves three seconds after being shown. The host must call init with
 * its activity and both listeners before anything else, because the player, activity, listeners
 * and wake lock are only set there. After that, playVedio starts a stream, resume and pause follow
 * the activity lifecycle, backPress handles the back key, and destory releases the player. Player
 * events drive playState, which decides whether the control bars may appear.
 */
package club.elnovia.hxclub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.util.common.ParamsUtil;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Timer;
import java.util.TimerTask;

public class VedioPlayer extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Play state starts as unstarted until the player reports a start or progress event; after
     * that the play button toggles it between play and pause.
     */
    private static final int PLAYER_PLAY = 1;
    private static final int PLAYER_PAUSE = 2;
    private static final int PLAYER_UNSTART = 0;

    private Activity activity;
    View videoBar;
    TXLivePlayer mLivePlayer;
    TXCloudVideoView mPlayerView;
    View tvBottomView;
    ImageView mPPView, mMMView;
    SeekBar mSeekBar;
    TextView mProgressView;

    private View maxTopView;
    private TextView mMaxTitleView;
    private ImageView mMaxBackView, mMaxHomeView, mMAXMoreView;
    SeekBar mMaxSeekBar;

    private boolean isMax = false;
    private int playState = PLAYER_UNSTART;
    /**
     * True while the user drags a seek bar, so that progress events do not move the thumb under
     * the finger.
     */
    private boolean isSeeking = false;
    /**
     * Last position reported by the progress event; it is reset to 0 at the end of playback and on
     * error.
     */
    private int playProgress = 0;
    private boolean isNeedSeekto = false;

    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    public VedioPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.vedio_player, null);
        this.initView(view);
        addView(view);

        // marginLeft and marginRight come from the VedioPlayer styled attributes and default to 0;
        // init subtracts them from the screen width.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VedioPlayer);
        marginLeft = (int) ta.getDimension(R.styleable.VedioPlayer_marginLeft, 0);
        marginRight = (int) ta.getDimension(R.styleable.VedioPlayer_marginRight, 0);
        ta.recycle();
    }

    int marginLeft, marginRight;

    private void initView(View view) {
        tvBottomView = view.findViewById(R.id.tv_bottom);
        tvBottomView.setVisibility(View.GONE);
        mPPView = (ImageView) view.findViewById(R.id.tv_pp);
        mMMView = (ImageView) view.findViewById(R.id.tv_mm);
        mPPView.setOnClickListener(this);
        mMMView.setOnClickListener(this);
        mSeekBar = (SeekBar) view.findViewById(R.id.seek);
        mSeekBar.setOnSeekBarChangeListener(this);
        mProgressView = (TextView) view.findViewById(R.id.progress);

        mMaxSeekBar = (SeekBar) view.findViewById(R.id.maxseek);
        mMaxSeekBar.setOnSeekBarChangeListener(this);
        videoBar = view.findViewById(R.id.videoBar);
        videoBar.setOnClickListener(this);

        maxTopView = view.findViewById(R.id.tv_top);
        maxTopView.setVisibility(View.GONE);
        mMaxBackView = (ImageView) view.findViewById(R.id.back);
        mMaxHomeView = (ImageView) view.findViewById(R.id.home);
        mMAXMoreView = (ImageView) view.findViewById(R.id.more);
        mMaxTitleView = (TextView) view.findViewById(R.id.title);
        // Back in the full-screen top bar leaves full screen rather than the activity.
        mMaxBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreenState();
            }
        });
        // Home and more clicks go straight to optionListener, which is only set by init.
        mMaxHomeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                optionListener.onHome();
            }
        });
        mMAXMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                optionListener.onMore();
            }
        });
        // The more button stays hidden until playVedio is called with isMore true.
        mMAXMoreView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // 播放、暂停；全屏、退出全屏
            case R.id.tv_pp:
                changePlayState();
                break;
            case R.id.tv_mm:
                changeScreenState();
                break;
            case R.id.videoBar:
                changeTopBottomView();
                break;
            // The video surface gets this listener in init, so a tap on the picture toggles the
            // bars just like a tap on the video area.
            case R.id.player:
                changeTopBottomView();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        updateProgressUI(seekBar.getProgress(), seekBar.getMax());
        // Seeks to the thumb position, which is in the same unit as the progress event values that
        // set the bar's range.
        mLivePlayer.seek(seekBar.getProgress());
    }

    private void changePlayState() {
        // Any state but playing, including unstarted, switches to playing and calls resume.
        playState = playState == PLAYER_PLAY ? PLAYER_PAUSE : PLAYER_PLAY;
        if (playState == PLAYER_PLAY) {
            mLivePlayer.resume();
            mPPView.setImageResource(R.drawable.tv_pause);
        } else {
            mLivePlayer.pause();
            mPPView.setImageResource(R.drawable.tv_play);
        }
    }

    private void changeScreenState() {
        isMax = !isMax;
        // 全屏
        if (isMax) {
            mSeekBar.setVisibility(View.GONE);
            mMaxSeekBar.setVisibility(View.VISIBLE);
            mMMView.setImageResource(R.drawable.tv_min);
            // Full screen requests landscape; leaving it restores portrait and the 16:9 box from
            // init.
            rotationScreen(false);
        } else {
            mSeekBar.setVisibility(View.VISIBLE);
            mMaxSeekBar.setVisibility(View.GONE);
            mMMView.setImageResource(R.drawable.tv_max);
            rotationScreen(true);
        }
        // Toggling also flips the control bars and, when they end up visible, restarts the hide
        // countdown.
        changeTopBottomView();
    }

    public void rotationScreen(boolean isMin) {
        if (isMin) {// 退出全屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The height is width * 9 / 16 in integer math; for example, a width of 1020 gives
            // 573.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 9 / 16);
            videoBar.setLayoutParams(layoutParams);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);//显示状态栏
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The rotation applies later, so the size may still be the portrait one: the longer
            // side is the landscape width.
            int[] size = ParamsUtil.getScreenSize(activity);
            int w = Math.max(size[0], size[1]);
            int h = Math.min(size[0], size[1]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
            videoBar.setLayoutParams(layoutParams);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);//隐藏状态栏
        }
    }

    /**
     * Uses the looper of the thread that builds the view, so a message sent from the timer thread
     * is handled there rather than on the timer thread. It hides the bottom bar, the top bar and
     * the full-screen seek bar, then reports the screen state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvBottomView.setVisibility(View.GONE);
            maxTopView.setVisibility(View.GONE);
            mMaxSeekBar.setVisibility(View.GONE);
            optionListener.onIsMax(isMax);
        }
    };

    public void changeTopBottomView() {
        // Before playback starts the bars are always kept hidden, so taps on the video show
        // nothing.
        if (playState == PLAYER_UNSTART) {
            tvBottomView.setVisibility(View.GONE);
            mMaxSeekBar.setVisibility(View.GONE);
            maxTopView.setVisibility(View.GONE);
        } else {
            // The old visibility decides the toggle: visible becomes gone and gone becomes
            // visible. In full screen, the top bar and the large seek bar follow the bottom bar.
            int visibility = tvBottomView.getVisibility();
            tvBottomView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (isMax) {
                maxTopView.setVisibility(tvBottomView.getVisibility());
                mMaxSeekBar.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                maxTopView.setVisibility(View.GONE);
                mMaxSeekBar.setVisibility(View.GONE);
            }
        }
        // The listener is told the screen state on every toggle, which requires init to have run.
        optionListener.onIsMax(isMax);
        callHideTimer();
    }

    Timer hideTimer;

    // 控制栏显示时，3秒后自动隐藏
    private void callHideTimer() {
        if (tvBottomView.getVisibility() == View.VISIBLE) {
            // Cancelling the old timer means each new show restarts the three-second countdown
            // instead of hiding early.
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(Message.obtain());
                }
            }, 3000);
        }
    }

    private void updateProgressUI(int curr, int total) {
        mSeekBar.setProgress(curr);
        mSeekBar.setMax(total);

        mMaxSeekBar.setProgress(curr);
        mMaxSeekBar.setMax(total);

        String cur = getFormatTime(curr);
        String tot = getFormatTime(total);

        mProgressView.setText(cur + "/" + tot);
    }

    private String getFormatTime(int time) {
        // Treats time as seconds and prints hours, minutes and seconds; for example, 3725 becomes
        // 01:02:05.
        return String.format("%02d:%02d:%02d", time / (3600), (time % 3600) / (60), (time % 60));
    }

    int width;

    private void playerSetting() {
        mLivePlayer.setRenderMode(1);
        mLivePlayer.setRenderRotation(0);
        mLivePlayer.setPlayListener(playListener);
    }

    String url, title;
    boolean isMore;

    /**
     * Starts a new stream or restarts the same one. A playing stream is paused first to reset the
     * button icon, the state goes back to unstarted, and the bars show 0 of a placeholder 100
     * until the first progress event.
     */
    public void playVedio(String url, String title, boolean isMore) {
        this.url = url;
        this.title = title;
        this.isMore = isMore;

        mMaxTitleView.setText(title);
        mMAXMoreView.setVisibility(isMore ? View.VISIBLE : View.GONE);


        if (playState == PLAYER_PLAY) changePlayState();
        playState = PLAYER_UNSTART;
        if (mLivePlayer != null) {
            // mLivePlayer exists only after init; the old stream is stopped before the new one
            // starts.
            mLivePlayer.stopPlay(false);
            mLivePlayer.startPlay(url, 4);
        }

        // 加载中
        loadListener.onStart();
        mSeekBar.setProgress(0);
        mSeekBar.setMax(100);

        mMaxSeekBar.setProgress(0);
        mMaxSeekBar.setMax(100);
        mProgressView.setText("00:00:00/00:00:00");
    }

    ITXLivePlayListener playListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            switch (event) {
                // 播放出错，重新播放
                case -2301:
                    // On the error event, the same url, title and more flag are replayed from the
                    // start.
                    playProgress = 0;
                    playVedio(url, title, isMore);
                    break;
                // 播放进度变化
                case 2005:
                    // Progress events also mark the player as playing, which lets the control bars
                    // show.
                    playState = PLAYER_PLAY;
                    int progress = param.getInt("EVT_PLAY_PROGRESS");
                    int duration = param.getInt("EVT_PLAY_DURATION");
                    if (!isSeeking) updateProgressUI(progress, duration);

                    playProgress = progress;
                    break;
                // 播放结束
                case 2006:
                    playProgress = 0;
                    break;
                // 开始播放
                case 2004:
                    // The start event sets the pause icon and ends loading through
                    // loadListener.onStop.
                    playState = PLAYER_PLAY;
                    mPPView.setImageResource(R.drawable.tv_pause);

                    // 加载结束
                    loadListener.onStop();

                    if (playProgress != 0 && isNeedSeekto) {
                        isNeedSeekto = false;
                        mLivePlayer.seek(playProgress);
                    }
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {

        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void init(Activity activity, LoadListener loadListener, OptionListener optionListener) {
        this.activity = activity;
        this.loadListener = loadListener;
        this.optionListener = optionListener;
        // The video width is the screen width minus the XML margins, for example 1080 - 30 - 30 =
        // 1020. It sizes the 16:9 box here and again when leaving full screen.
        this.width = ParamsUtil.getScreenSize(activity)[0] - marginLeft - marginRight;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 9 / 16);
        // 初始化视频区域
        videoBar.setLayoutParams(layoutParams);
        mPlayerView = (TXCloudVideoView) findViewById(R.id.player);
        mPlayerView.setOnClickListener(this);
        mLivePlayer = new TXLivePlayer(activity);
        mLivePlayer.setPlayerView(mPlayerView);

        powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A full wake lock, held between resume and pause, keeps the screen on while the view is
        // resumed.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        playerSetting();
    }

    public void destory() {
        // The null checks let destory run even if init never ran.
        if (hideTimer != null) hideTimer.cancel();
        if (mLivePlayer != null) mLivePlayer.stopPlay(true);
        if (mPlayerView != null) mPlayerView.onDestroy();
    }

    public void backPress() {
        // Back first leaves full screen; only from the normal layout does it finish the activity.
        if (isMax) {
            changeScreenState();
        } else {
            activity.finish();
        }
    }

    public void resume() {
        if (mLivePlayer != null) {
            mLivePlayer.resume();
        }

        // Each acquire here pairs with the release in the following pause; both need the lock
        // created in init.
        wakeLock.acquire();
    }

    public void pause() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }

        wakeLock.release();
    }


    OptionListener optionListener;

    public interface OptionListener {
        void onIsMax(boolean max);

        void onHome();

        void onMore();
    }


    LoadListener loadListener;

    public interface LoadListener {
        void onStart();

        void onStop();
    }
}
