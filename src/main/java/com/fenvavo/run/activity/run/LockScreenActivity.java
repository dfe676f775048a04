/*
 * Shows a full-screen lock panel whose unlock slider reports to a LockScreenHandler bound to this
 * activity. Each onCreate starts LockScreenService, and the back key is consumed so the lock
 * cannot be dismissed that way.
 */
package com.fenvavo.run.activity.run;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.fenvavo.run.R;
import com.fenvavo.run.service.LockScreenService;
import com.fenvavo.run.view.LockScreenView;

public class LockScreenActivity extends Activity {

    private final String name = "LockScreenActivity";
    public static int flags = 1;
    private LockScreenView slider;
    private Handler handler = new LockScreenHandler(this);


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lock_screen);
        slider = findViewById(R.id.unlock_panel_layout);
        slider.setMainHandler(handler);
        // An alpha of 180 out of 255 leaves the slider background partly transparent.
        slider.getBackground().setAlpha(180);
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back stops the default finish, so the screen only closes through the
        // slider's handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
