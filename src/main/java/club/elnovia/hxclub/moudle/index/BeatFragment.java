/*
 * A metronome screen lets the user set tempo, beats per bar, note value and click sound, and start
 * or stop playback. The values are read from SettingSP in onCreate and pushed into the views and
 * the ShowView in initView. Each button handler changes one field, keeps it in range, and forwards
 * it to the ShowView and the labels. hideFragment runs when the fragment is hidden or Back is
 * pressed; it stops playback and writes all four settings back to SettingSP.
 */
package club.elnovia.hxclub.moudle.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseIndexFragment;
import club.elnovia.hxclub.sp.SettingSP;
import club.elnovia.hxclub.ui.beat.ShowView;
import club.elnovia.hxclub.ui.topbar.TopBar;

public class BeatFragment extends BaseIndexFragment {

    /**
     * Receives every speed, beat and sound change; play and hideFragment are the only callers of
     * its start and stop.
     */
    private ShowView mBeatShowView;

    private ImageView mMinusSpeed;
    private ImageView mPlusSpeed;
    private ImageView mMinusBeat;
    private ImageView mPlusBeat;
    private ImageView mMinusNote;
    private ImageView mPlusNote;
    private ImageView mSoundHlView;
    private ImageView mSoundWaterView;

    private ImageView mPlayView;


    /**
     * Tracks whether mBeatShowView was last started; play flips it and hideFragment forces it to
     * false, so the play/pause icon follows it.
     */
    boolean isPlay = false;


    private TopBar mTopBar;

    private TextView mSpeedView;
    /**
     * Kept between 10 and 360 by the speed buttons; the starting value from SettingSP is used as
     * stored.
     */
    private int mSpeed;

    private TextView mBeatNoteView;
    private int mBeat;
    /**
     * Exponent of the note value shown after the slash: indices 0 to 5 give 1, 2, 4, 8, 16 and 32.
     */
    private int mNoteIndex;

    private int mSound;
    private SettingSP mSp;

    public static BeatFragment newInstance(){
        Bundle args = new Bundle();
        BeatFragment fragment = new BeatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded here, before onCreateView, so that initView can push them into the
        // views it finds.
        mSp = new SettingSP(mActivity);
        mSpeed = mSp.beatSpeed();
        mNoteIndex = mSp.beatNoteIndex();
        mBeat = mSp.beatBeat();
        mSound = mSp.sound();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beat, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        mTopBar = (TopBar)view.findViewById(R.id.topbar);
        mTopBar.onlyText();
        mMinusSpeed = (ImageView)view.findViewById(R.id.speed_m);
        mMinusSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int deta = 1;
                // Clamps at 10 instead of going below it: at 10 a press computes 9 < 10, so mSpeed
                // stays 10 and the label and ShowView are still refreshed.
                if(mSpeed - deta < 10){
                    mSpeed = 10;
                }else{
                    mSpeed -= deta;
                }
                mBeatShowView.setSpeed(mSpeed);
                mSpeedView.setText(String.valueOf(mSpeed));
            }
        });
        mPlusSpeed =(ImageView)view.findViewById(R.id.speed_p);
        mPlusSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int deta = 1;
                // Same clamp at the top: at 360 a press computes 361 > 360, so mSpeed stays 360.
                if(mSpeed + deta > 360){
                    mSpeed = 360;
                }else{
                    mSpeed += deta;
                }
                mBeatShowView.setSpeed(mSpeed);
                mSpeedView.setText(String.valueOf(mSpeed));
            }
        });

        mMinusBeat = (ImageView)view.findViewById(R.id.beat_m);
        mMinusBeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The beat count stays within 1 to 16; a press at either bound does nothing, and
                // nothing is redrawn.
                if(mBeat > 1){
                    mBeat--;
                    mBeatShowView.setBeat(mActivity, mBeat);
                    changeBeatNoteShow();
                }
            }
        });
        mPlusBeat = (ImageView)view.findViewById(R.id.beat_p);
        mPlusBeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mBeat < 16){
                    mBeat++;
                    mBeatShowView.setBeat(mActivity, mBeat);
                    changeBeatNoteShow();
                }
            }
        });

        mMinusNote = (ImageView)view.findViewById(R.id.note_m);
        mMinusNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the note value only updates the label text; the ShowView is not told
                // about it.
                if(mNoteIndex > 0){
                    mNoteIndex--;
                    changeBeatNoteShow();
                }
            }
        });
        mPlusNote = (ImageView)view.findViewById(R.id.note_p);
        mPlusNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mNoteIndex < 5){
                    mNoteIndex++;
                    changeBeatNoteShow();
                }
            }
        });

        mSoundHlView = (ImageView)view.findViewById(R.id.sound_hl);
        mSoundHlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSound(0);
            }
        });
        mSoundWaterView = (ImageView)view.findViewById(R.id.sound_water);
        mSoundWaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSound(1);
            }
        });

        mPlayView = (ImageView)view.findViewById(R.id.play);
        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });

        mSpeedView = (TextView)view.findViewById(R.id.speed);
        mBeatNoteView = (TextView)view.findViewById(R.id.beatnote);
        // All views must be found before the calls below, because changeBeatNoteShow writes to
        // mBeatNoteView and showSound writes to mBeatShowView.
        mBeatShowView = (ShowView)view.findViewById(R.id.beatshow);

        mSpeedView.setText(String.valueOf(mSpeed));
        changeBeatNoteShow();
        showSound(mSound);

        mBeatShowView.setSoundType(mSound);
        mBeatShowView.setBeat(mActivity, mBeat);
        mBeatShowView.setSpeed(mSpeed);
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBeatShowView.setLayoutParams(params);

    }

    private void changeBeatNoteShow(){
        // Builds the time signature from the beat count and 2 raised to the note index, e.g. mBeat
        // 3 with mNoteIndex 3 gives "3/8".
        mBeatNoteView.setText(mBeat+"/"+ (int)Math.pow(2, mNoteIndex));
    }

    private void play(){
        // A single button toggles playback, so each press alternates between start and stop.
        isPlay = !isPlay;
        if(isPlay){
            mBeatShowView.start();
        }else{
            mBeatShowView.stop();
        }

        mPlayView.setImageResource(isPlay?R.drawable.icon_pause:R.drawable.icon_play);

    }

    // 0: strong/weak accent sound, 1: "dida" sound
    private void showSound(int soundIndex){
        // Exactly one of the two sound icons is shown in its selected image; the index is also
        // stored in mSound so that hideFragment persists the choice.
        mSoundHlView.setImageResource( soundIndex==0?R.drawable.qiangruored:R.drawable.qiangruogray);
        mSoundWaterView.setImageResource(soundIndex==1?R.drawable.didared:R.drawable.didagray);
        mBeatShowView.setSoundType(soundIndex);
        mSound = soundIndex;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            hideFragment();
        }
    }

    /**
     * Settings reach SettingSP only through here, so values changed while the screen is visible
     * are saved only when it is hidden or Back is pressed.
     */
    private void hideFragment(){
        isPlay = false;
        mPlayView.setImageResource(isPlay?R.drawable.icon_pause:R.drawable.icon_play);
        mBeatShowView.stop();

        mSp.updateBeatBeat(mBeat);
        mSp.updateBeatNoteIndex(mNoteIndex);
        mSp.updateBeatSpeed(mSpeed);
        mSp.updateSound(mSound);
    }

    @Override
    public void onBackPress() {
        super.onBackPress();
        hideFragment();
    }

}
