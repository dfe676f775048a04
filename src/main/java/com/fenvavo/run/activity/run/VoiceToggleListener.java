/*
 * Treadmill voice toggle that does the same flip as the outdoor one, but on "voice_indoor" with
 * audio icons.
 */
package com.fenvavo.run.activity.run;

import android.view.MenuItem;

import com.fenvavo.run.R;

/**
 * 切换跑步机跑步语音（"voice_indoor"）
 */
class VoiceToggleListener extends MenuItemClickListener {

    VoiceToggleListener(InRunningActivity activity, MenuItem item) {
        super(activity, item, "voice_indoor", R.drawable.ic_audio, R.drawable.ic_audio_off);
    }
}
