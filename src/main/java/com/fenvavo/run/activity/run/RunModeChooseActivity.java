/*
 * Lets the user pick one run target (time, distance or energy) and returns it to the caller. Each
 * target row opens its own dialog, and a picker listener keeps the matching field current.
 * Confirming writes that field into the shared TargetMode, puts it in the result intent under
 * "target_mode" with RESULT_OK, and finishes through AppManager. Cancelling a dialog leaves the
 * screen open for another choice.
 */
package com.fenvavo.run.activity.run;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvavo.run.R;
import com.fenvavo.run.entity.TargetMode;
import com.fenvavo.run.router.intent.RouteBuilder;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.util.AppManager;

public class RunModeChooseActivity extends BaseActivity implements View.OnClickListener {

	public static String TAG = RunModeChooseActivity.class.getSimpleName();
	private RelativeLayout targetTimeLayout, targetDistanceLayout, targetEnergyLayout;
	/**
	 * Defaults match each picker's starting position, so confirming without moving a picker yields
	 * 30 minutes (1800 seconds), 3 km or 50.
	 */
	private int targetTimeSeconds = 30 * 60, targetDistanceKm = 3, targetEnergy = 50;
	/**
	 * Created once in onCreate and shared by all three dialogs; only the field for the confirmed
	 * target is set on it.
	 */
	private TargetMode targetMode;

	public static Intent createIntent() {
		return new RouteBuilder("run.way.CHOOSE").toIntent();
	}

	private void initViews() {
		targetTimeLayout = findViewById(R.id.target_time);
		targetDistanceLayout = findViewById(R.id.target_distance);
		targetEnergyLayout = findViewById(R.id.target_energy);
		targetTimeLayout.setOnClickListener(this);
		targetDistanceLayout.setOnClickListener(this);
		targetEnergyLayout.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mode_choose;
	}

	private void showEnergyDialog() {
		View view = View.inflate(this, R.layout.numberpiker, null);
		((TextView) view.findViewById(R.id.label)).setText("大卡");
		// Sixty labels in steps of 50, so picker index i stands for (i + 1) * 50: index 0 is 50
		// and index 59 is 3000.
		String[] displayedValues = new String[60];
		for (int i = 0; i < 60; i++) {
			displayedValues[i] = (i + 1) * 50 + "";
		}
		final NumberPicker numberPicker = view.findViewById(R.id.number_piker);
		numberPicker.setDisplayedValues(displayedValues);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(displayedValues.length - 1);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setValue(0);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Converts the index back to its label's value, e.g. index 5 gives 300.
				targetEnergy = (newVal + 1) * 50;
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.consume).setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						targetMode.setTargetEnergy(targetEnergy);
						Intent intent = new Intent();
						intent.putExtra("target_mode", targetMode);
						setResult(RESULT_OK, intent);
						AppManager.getAppManager().finishActivity();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void showDistanceDialog() {
		View view = View.inflate(this, R.layout.numberpiker, null);
		((TextView) view.findViewById(R.id.label)).setText("千米");
		final NumberPicker numberPicker = view.findViewById(R.id.number_piker);
		// Distance picker values are the kilometres themselves, from 3 to 100, so no label mapping
		// is needed.
		numberPicker.setMinValue(3);
		numberPicker.setMaxValue(100);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setValue(3);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				targetDistanceKm = newVal;
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.distance).setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						targetMode.setTargetDistance(targetDistanceKm);
						Intent intent = new Intent();
						intent.putExtra("target_mode", targetMode);
						setResult(RESULT_OK, intent);
						AppManager.getAppManager().finishActivity();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void showTimeDialog() {
		View view = View.inflate(this, R.layout.timepicker, null);
		final TimePicker timePicker = view.findViewById(R.id.dialog_time_timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(0);
		timePicker.setCurrentMinute(30);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// A zero duration is not stored: at 0 hours and 0 minutes the minute is pushed
				// back to 1, and the else branch records only non-zero times, e.g. 1 hour 30 gives
				// 5400 seconds.
				if (hourOfDay == 0 && minute < 1) {
					timePicker.setCurrentMinute(1);
				} else {
					targetTimeSeconds = hourOfDay * 60 * 60 + minute * 60;
				}
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.time).setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						targetMode.setTargetTime(targetTimeSeconds);
						Intent intent = new Intent();
						intent.putExtra("target_mode", targetMode);
						setResult(RESULT_OK, intent);
						AppManager.getAppManager().finishActivity();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the three target rows are the only views given this listener in
		// initViews.
		switch (v.getId()) {
		case R.id.target_time:
			showTimeDialog();
			break;
		case R.id.target_distance:
			showDistanceDialog();
			break;
		case R.id.target_energy:
			showEnergyDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.mode_target));
		targetMode = new TargetMode();
		// Sets RESULT_OK with no data up front, so leaving without confirming still reports OK,
		// but without a target_mode extra.
		setResult(RESULT_OK);
		initViews();
	}
}
