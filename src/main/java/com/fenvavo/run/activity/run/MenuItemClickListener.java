/*
 * Flips a boolean preference that defaults to true and shows the matching icon on the menu item.
 * The five-argument constructor lets subclasses choose the key and the icons.
 */
package com.fenvavo.run.activity.run;

import android.content.Context;
import android.view.MenuItem;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;

/**
 * 切换跑步语音开关（室外页为 "voice_outdoor"）并更新菜单图标
 */
class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    private final Context context;
    private final MenuItem item;
    private final String key;
    private final int iconOn;
    private final int iconOff;

    MenuItemClickListener(OutRunningActivity activity, MenuItem item) {
        this(activity, item, "voice_outdoor", R.drawable.ic_volume_normal, R.drawable.ic_volume_mute);
    }

    MenuItemClickListener(Context context, MenuItem item, String key, int iconOn, int iconOff) {
        this.context = context;
        this.item = item;
        this.key = key;
        this.iconOn = iconOn;
        this.iconOff = iconOff;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // With no stored value, the default true flips to false, so the first click turns voice
        // off and shows iconOff.
        boolean voiceOn = !AppContext.get(key, true);
        AppContext.set(key, voiceOn);
        item.setIcon(context.getResources().getDrawable(voiceOn ? iconOn : iconOff));
        // Returning true marks the click as consumed.
        return true;
    }
}
