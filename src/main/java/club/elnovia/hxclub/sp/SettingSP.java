/*
 * Wraps the private preferences file sp_setting with typed getters and update methods for app
 * options: upgrade download on Wi-Fi, playback without Wi-Fi, visitor mode, the audio cache limit,
 * and the metronome speed, note index, beats per bar and sound. Each getter supplies its own
 * default when its key is absent. Updates commit synchronously, but several of them silently skip
 * values outside a fixed range.
 */
package club.elnovia.hxclub.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSP {


    public static final String spName = "sp_setting";
    public static final String spFiled_isWifiDownApk = "isWifiDownApk";
    public static final String spFiled_audioCacheLimit = "audioCacheLimit";

    public static final String spFiled_beat_speed = "speed";
    public static final String spFiled_beat_noteIndex = "noteIndex";
    public static final String spFiled_beat_beat = "beat";
    public static final String spFiled_beat_sound = "sound";
    public static final String spFiled_isNoWifiPlay = "isNoWifiPlay";
    public static final String spFiled_isVisitor = "isVisitor";

    public SharedPreferences sp;
    public SharedPreferences.Editor editor;

    public SettingSP(Context mContext) {
        sp = mContext.getSharedPreferences(spName, mContext.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Clears every key in this file, so all getters fall back to their defaults afterwards; for
     * example, beatSpeed returns 120 again.
     */
    public void exitSetting() {
        editor.clear();
        editor.commit();
    }

    /**
     * 是否wifi自动下载升级包
     */
    public boolean isAuto() {
        // Defaults to true when never set, unlike the other boolean options, which default to
        // false.
        return sp.getBoolean(spFiled_isWifiDownApk, true);
    }

    public void updateAutoDown(boolean isAuto) {
        editor.putBoolean(spFiled_isWifiDownApk, isAuto);
        editor.commit();
    }

    /**
     * 是否无wifi时也可以播放
     */
    public boolean isNoWifiPlay() {
        return sp.getBoolean(spFiled_isNoWifiPlay, false);
    }

    public void updateNoWifiPlay(boolean isNoWifiPlay) {
        editor.putBoolean(spFiled_isNoWifiPlay, isNoWifiPlay);
        editor.commit();
    }

    /**
     * 是否游客模式
     */
    public boolean isVisitor() {
        return sp.getBoolean(spFiled_isVisitor, false);
    }

    public void updateVisitor(boolean isVisitor) {
        editor.putBoolean(spFiled_isVisitor, isVisitor);
        editor.commit();
    }


    /**
     * 最大的音频缓存量
     */
    public int audioCacheLimit() {
        return sp.getInt(spFiled_audioCacheLimit, 100);
    }

    /**
     * Values below 100 are not stored, yet commit still runs, so updateAudioCacheLimit(50) leaves
     * the earlier value (or the default 100) in place.
     */
    public void updateAudioCacheLimit(int limit) {
        if (limit >= 100) {
            editor.putInt(spFiled_audioCacheLimit, limit);
        }
        editor.commit();
    }


    /**
     * 节拍器速度；一分钟节拍
     */
    public int beatSpeed() {
        return sp.getInt(spFiled_beat_speed, 120);
    }

    public void updateBeatSpeed(int speed) {
        // Out-of-range speeds are ignored and nothing is committed: 5 or 400 leave the stored
        // speed unchanged, while 10 and 360 are accepted.
        if (speed >= 10 && speed <= 360) {
            editor.putInt(spFiled_beat_speed, speed);
            editor.commit();
        }
    }

    /**
     * 节拍器节拍数值配比
     */
    public int beatNoteIndex() {
        return sp.getInt(spFiled_beat_noteIndex, 2);
    }

    public void updateBeatNoteIndex(int noteIndex) {
        // Accepts indices 0 to 5 only; the default 2 lies inside this range.
        if (noteIndex >= 0 && noteIndex <= 5) {
            editor.putInt(spFiled_beat_noteIndex, noteIndex);
            editor.commit();
        }
    }

    /**
     * 节拍器每小节节拍数
     */
    public int beatBeat() {
        return sp.getInt(spFiled_beat_beat, 4);
    }

    public void updateBeatBeat(int beat) {
        // Accepts 1 to 16 beats per bar; any other value leaves the stored count unchanged.
        if (beat >= 1 && beat <= 16) {
            editor.putInt(spFiled_beat_beat, beat);
            editor.commit();
        }
    }

    /**
     * 节拍器的声响
     */
    public int sound() {
        return sp.getInt(spFiled_beat_sound, 0);
    }

    public void updateSound(int index) {
        // Unlike the other int settings, the sound index is stored without a range check.
        editor.putInt(spFiled_beat_sound, index);
        editor.commit();
    }
}
