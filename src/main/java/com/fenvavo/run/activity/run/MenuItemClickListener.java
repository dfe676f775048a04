package com.fenvavo.run.activity.run;

import android.view.MenuItem;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;

/**
 * 切换室外跑步语音（"voice_outdoor"）并更新菜单图标
 */
class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    private final OutRunningActivity activity;
    private final MenuItem item;

    MenuItemClickListener(OutRunningActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean voiceOn = !AppContext.get("voice_outdoor", true);
        AppContext.set("voice_outdoor", voiceOn);
        item.setIcon(activity.getResources().getDrawable(voiceOn ? R.drawable.ic_volume_normal : R.drawable.ic_volume_mute));
        return true;
    }
}
