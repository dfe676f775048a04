package com.fenvavo.run.activity.run;

import android.view.MenuItem;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;

/**
 * 切换跑步机跑步语音（"voice_indoor"）并更新菜单图标
 */
class VoiceToggleListener implements MenuItem.OnMenuItemClickListener {
    private final InRunningActivity activity;
    private final MenuItem item;

    VoiceToggleListener(InRunningActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean voiceOn = !AppContext.get("voice_indoor", true);
        AppContext.set("voice_indoor", voiceOn);
        item.setIcon(activity.getResources().getDrawable(voiceOn ? R.drawable.ic_audio : R.drawable.ic_audio_off));
        return true;
    }
}
