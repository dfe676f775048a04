/*
 * Settings screen for choosing the track colour, red (0) or blue (1), which is stored as
 * "locus_select" in AppContext, next to a SmartDrawingView preview. A touch listener on the
 * preview places a start marker where a touch goes down and an end marker where it lifts. Choosing
 * a colour updates the two checkboxes, stores the choice, then calls setPaintColor and invalidate
 * on the preview so it redraws.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.view.SmartDrawingView;

import io.chgocn.plug.activity.BaseActivity;

public class LocusActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView startMarker;
	private ImageView endMarker;
	private SmartDrawingView drawingView;
	/**
	 * Scaled touch slop in pixels, read from ViewConfiguration in onCreate before initViews runs.
	 */
	private float touchSlop;
	
	public static Intent createIntent() {
		RouteBuilder rb = new RouteBuilder("setting.Locus");
		return rb.toIntent();
	}
	
	private void initViews() {
		setTitle(getString(R.string.setting_locus));
		// A stored 0, or no value at all, ticks red. Any other value ticks blue.
		if (AppContext.get("locus_select", 0) == 0) {
			((CheckBox) findViewById(R.id.cb_red)).setChecked(true);
			((CheckBox) findViewById(R.id.cb_blue)).setChecked(false);
		} else {
			((CheckBox) findViewById(R.id.cb_blue)).setChecked(true);
			((CheckBox) findViewById(R.id.cb_red)).setChecked(false);
		}
		findViewById(R.id.rl_red).setOnClickListener(this);
		findViewById(R.id.rl_blue).setOnClickListener(this);
		
		startMarker = findViewById(R.id.iv_start_marker);
		endMarker = findViewById(R.id.iv_end_marker);
		drawingView = findViewById(R.id.drawing_view);
		drawingView.setOnTouchListener(new View.OnTouchListener() {
			float touchX;
			float touchY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are relative to the drawing view, and so are the marker positions
				// set below.
				touchX = event.getX();
				touchY = event.getY();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startMarker.setVisibility(View.VISIBLE);
						endMarker.setVisibility(View.INVISIBLE);
						// Centres the marker on the finger: touchX minus half the width, plus the
						// dip2px value for 6.0F. The width division is integer, so with touchX 300
						// and width 41 the base is 300 - 20 = 280 before the offset.
						startMarker.setX((touchX - startMarker.getWidth() / 2) + CommonUtils.getInstance().dip2px(LocusActivity.this, 6.0F));
						// Subtracting the full height puts the marker's bottom edge at the touch
						// point before the same offset. For example, touchY 500 and height 60 give
						// 440.
						startMarker.setY((touchY - startMarker.getHeight()) + CommonUtils.getInstance().dip2px(LocusActivity.this, 6.0F));
						break;
					// Only down and up move the markers. Move events leave both where they are.
					case MotionEvent.ACTION_UP:
						endMarker.setVisibility(View.VISIBLE);
						endMarker.setX((touchX - endMarker.getWidth() / 2) + CommonUtils.getInstance().dip2px(LocusActivity.this, 6.0F));
						endMarker.setY((touchY - endMarker.getHeight()) + CommonUtils.getInstance().dip2px(LocusActivity.this, 6.0F));
						break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still receives it.
				return false;
			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_locus;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.rl_red:
				selectLocus(0);
				break;
			case R.id.rl_blue:
				selectLocus(1);
				break;
			default:
				break;
		}
	}
	
	private void selectLocus(int locus) {
		// Picking the colour that is already stored does nothing, which skips the preference write
		// and the redraw.
		if (AppContext.get("locus_select", 0) == locus) {
			return;
		}
		AppContext.set("locus_select", locus);
		if (locus == 0) {
			((CheckBox) findViewById(R.id.cb_red)).setChecked(true);
			((CheckBox) findViewById(R.id.cb_blue)).setChecked(false);
		} else {
			((CheckBox) findViewById(R.id.cb_blue)).setChecked(true);
			((CheckBox) findViewById(R.id.cb_red)).setChecked(false);
		}
		drawingView.setPaintColor();
		// invalidate schedules a redraw so the preview appears with the result of setPaintColor.
		drawingView.invalidate();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		initViews();
	}
	
}
