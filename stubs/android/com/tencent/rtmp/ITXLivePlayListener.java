// Stand-in for the Tencent player SDK (not served here): the player's event callback. Events sent
// by the stand-in TXLivePlayer: 2004 playing began, 2005 progress (Bundle ints
// "EVT_PLAY_PROGRESS" and "EVT_PLAY_DURATION", in seconds), 2006 playing ended.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
