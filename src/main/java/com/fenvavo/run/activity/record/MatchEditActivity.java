/*
 * Lets a runner create, edit or delete a race record. With no RunnerMatch extra it starts a new
 * record set to today, half marathon and 02:00:00. With one it fills the fields from the record
 * and shows the delete button. The date, distance and duration dialogs update fields as the user
 * scrolls, but copy them into their labels only on confirm. submit reads those labels and sends an
 * add or edit request. All three requests share recordCallback, which shows a toast, sets the
 * result and finishes on success, and re-enables submit on a network error.
 */
package com.fenvavo.run.activity.record;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.entity.RunnerMatch;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.MaxLengthFilter;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.DurationPicker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 赛事记录编辑
 */
public class MatchEditActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = MatchEditActivity.class.getSimpleName();
	public static float MARATHON_KM = 42.0f;
	public static float HALF_MARATHON_KM = 21.0f;
	public static float DISTANCE_CONSTANT = 10.549f;
	private RunnerMatch match;
	private EditText matchNameEdit;
	private TextView dateView;
	private TextView distanceView;
	private TextView scoreView;
	private Button deleteButton;

	private String matchName;
	private String matchDate;
	/**
	 * Default duration for a new record, also used to seed the duration picker; kept as "HH:mm:ss"
	 * because showScorePicker splits it on colons.
	 */
	private String matchScore = "02:00:00";
	/**
	 * Picker position, not kilometres: 0 is half marathon, 1 is full marathon, and any n from 2 up
	 * means n - 1 km.
	 */
	private int distanceIndex = 0;

	public static Intent createIntent() {
		return new RouteBuilder("record.MATCHEDIT").toIntent();
	}

	public static Intent createIntent(RunnerMatch match) {
		return new RouteBuilder("record.MATCHEDIT").edit(match).toIntent();
	}

	@SuppressLint("SimpleDateFormat")
	private void initViews() {
		matchNameEdit = findViewById(R.id.new_match_name_edit);
		InputFilter[] filters = { new MaxLengthFilter(24) };
		matchNameEdit.setFilters(filters);
		matchNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke and turns the text red while getStrLength is under 4 or
				// over 24, the same bounds matcherMatchName applies at submit; it only warns and
				// blocks nothing.
				if (CommonUtils.getInstance().getStrLength(
						matchNameEdit.getText().toString()) < 4
						|| CommonUtils.getInstance().getStrLength(
								matchNameEdit.getText().toString()) > 24) {
					matchNameEdit.setTextColor(getResources().getColor(
							R.color.red_sign));
				} else {
					matchNameEdit.setTextColor(getResources().getColor(
							R.color.editTextColor));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dateView = findViewById(R.id.tv_match_date);
		distanceView = findViewById(R.id.tv_match_distance);
		scoreView = findViewById(R.id.tv_match_score);
		deleteButton = findViewById(R.id.edit_match_delete);
		findViewById(R.id.layout_edit_match_date).setOnClickListener(this);
		findViewById(R.id.layout_edit_match_distance).setOnClickListener(this);
		findViewById(R.id.layout_edit_match_score).setOnClickListener(this);

		// Delete only makes sense for an existing record, so the button is hidden when match is
		// null, and the delete handler can rely on match being set.
		deleteButton.setVisibility(match == null ? View.GONE : View.VISIBLE);
		if (match != null) {
			matchNameEdit.setText(match.getMatchname());
			// The stored date has the month at characters 0-1 and the day at 3-4, with the year
			// kept separately; e.g. "05-17" with year 2019 gives "2019-05-17".
			String month = match.getMatchdate().substring(0, 2);
			String day = match.getMatchdate().substring(3, 5);

			matchDate = match.getYear() + "-" + month + "-" + day;
			// Inverts the picker's index scheme: e.g. a stored "10" gives index 11, where the
			// picker shows "10"; "21" and "42" go to the named half and full entries instead.
			switch (match.getMatchdistance()) {
			case "21":
				distanceIndex = 0;
				break;
			case "42":
				distanceIndex = 1;
				break;
			default:
				distanceIndex = Integer.valueOf(match.getMatchdistance()) + 1;
				break;
			}
			matchScore = match.getMatchscore();

			dateView.setText(matchDate);
			if (match.getMatchdistance().equals("21")) {
				distanceView.setText(getString(R.string.halfmarathone));
			} else if (match.getMatchdistance().equals("42")) {
				distanceView.setText(getString(R.string.marathone));
			} else {
				distanceView.setText(match.getMatchdistance());
			}

			scoreView.setText(match.getMatchscore());
		} else {
			// A new record starts on today's date, and the distance label starts as half marathon
			// to match distanceIndex 0.
			matchDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(System.currentTimeMillis());
			dateView.setText(matchDate);
			distanceView.setText("半马");
			scoreView.setText(matchScore);
		}
		deleteButton.setOnClickListener(this);
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast shows; the trimmed name
	 * is kept in matchName.
	 */
	private boolean checkNameValid() {
		boolean valid = false;
		matchName = matchNameEdit.getText().toString().trim();
		if (matchName.isEmpty()) {
			AppContext.showToast("请输入赛事名称");
			matchNameEdit.requestFocus();
		} else if (!matcherMatchName(matchName)) {
			AppContext.showToast("输入不符合要求");
		} else if (CommonUtils.getInstance().containsEmoji(matchName)) {
			AppContext.showToast(getString(R.string.error_include));
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 显示比赛距离选择弹窗
	 */
	private void showDistancePicker() {
		View view = View.inflate(this, R.layout.numberpiker, null);
		((TextView) view.findViewById(R.id.label)).setText("千米");
		// Holds 102 entries: two named slots, then "1" through "100", so the entry at any index n
		// of 2 or more reads n - 1.
		String[] distance_array = new String[102];
		distance_array[0] = "半马";
		distance_array[1] = "全马";
		for (int i = 0; i <= 99; i++) {
			distance_array[i + 2] = "" + (i + 1);
		}
		NumberPicker numberPicker = view
				.findViewById(R.id.number_piker);
		numberPicker.setDisplayedValues(distance_array);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(distance_array.length - 1);
		numberPicker
				.setDescendantFocusability(numberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Opens on the last pick, or on the index derived from the loaded record.
		numberPicker.setValue(distanceIndex);
		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker view, int oldVal,
							int newVal) {
						// Written on every scroll, so Cancel keeps the moved index; only the label
						// waits for Confirm.
						distanceIndex = newVal;
					}
				});
		new AlertDialog.Builder(this)
				.setTitle(R.string.match_distance)
				.setView(view)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Indices 22 and 43 show "21" and "42", so they are folded into
								// the named labels, and submit maps every 21 or 42 km the same
								// way; any other index n shows n - 1, e.g. index 6 shows "5".
								if (distanceIndex == 0 || distanceIndex == 22) {
									distanceView.setText(getString(R.string.halfmarathone));
								} else if (distanceIndex == 1
										|| distanceIndex == 43) {
									distanceView.setText(getString(R.string.marathone));
								} else {
									distanceView
											.setText(distanceIndex - 1 + "");
								}
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 显示日期选择弹窗
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePicker() {
		View view = View.inflate(this, R.layout.datepicker, null);
		DatePicker datePicker = view
				.findViewById(R.id.dialog_date_datePicker);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Opens on the saved date; if parsing fails, the catch leaves the calendar at the
			// current time it got from getInstance.
			if (matchDate.isEmpty()) {
				calendar.setTime(sdf.parse(sdf.format(System
						.currentTimeMillis())));
			} else {
				calendar.setTime(sdf.parse(matchDate));
			}
		} catch (ParseException e1) {
			/** Ignore this exception. */
		}

		// init reads the calendar's fields right now, which is why the same calendar can be moved
		// to 1920 below without shifting the picker.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, and the string is not zero-padded
						// (e.g. "2019-5-3"); it is parsed and reformatted by getChangeDayFormat
						// before it is stored.
						int month =monthOfYear + 1;
						String date = year + "-" + month + "-"
								+ dayOfMonth;
						try {
							SimpleDateFormat sdr = new SimpleDateFormat(
									"yyyy-MM-dd");
							Date date2 = sdr.parse(date);
							matchDate = CommonUtils.getInstance()
									.getChangeDayFormat(date2);
						} catch (ParseException e) {
						}
					}
				});

		try {
			calendar.setTime(sdf.parse("1920-01-01"));
		} catch (ParseException e) {
		}
		// Limits choices to the range from 1920-01-01 to now, so no future race date can be
		// picked.
		datePicker.setMinDate(calendar.getTimeInMillis());
		datePicker.setMaxDate(System.currentTimeMillis());
		datePicker
				.setDescendantFocusability(datePicker.FOCUS_BLOCK_DESCENDANTS);
		datePicker.setCalendarViewShown(false);
		new AlertDialog.Builder(this).setTitle(R.string.match_date)
				.setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picker updates matchDate on every change. Only confirm copies it
						// into the view, and submit reads the view.
						dateView.setText(matchDate);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 显示时长选择弹窗
	 */
	private void showScorePicker() {
		View view = View.inflate(this, R.layout.duration_picker, null);
		DurationPicker dp = view
				.findViewById(R.id.duration_picker);
		dp.setDescendantFocusability(dp.FOCUS_BLOCK_DESCENDANTS);
		dp.setIs24HourView(true);
		// E.g. "02:05:00" splits into "02", "05", "00", and one leading zero is stripped from
		// each, giving 2, 5 and 0; exactly three parts are expected.
		String[] time = matchScore.split(":");
		for (int i = 0; i < time.length; i++) {
			if(time[i].startsWith("0")){
				time[i] = time[i].substring(1);
			}
		}
		dp.setCurrentHour(Integer.valueOf(time[0]));
		dp.setCurrentMinute(Integer.valueOf(time[1]));
		dp.setCurrentSecond(Integer.valueOf(time[2]));
		dp.setOnTimeChangedListener(new DurationPicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(DurationPicker view, int hourOfDay,
									  int minute, int second) {
				// Pads each part to two digits so matchScore stays in HH:mm:ss form; e.g. 1, 5, 9
				// gives "01:05:09".
				matchScore = (hourOfDay < 10 ? "0"+hourOfDay : hourOfDay) + ":"
						+ (minute < 10 ? "0"+minute : minute) + ":"
						+ (second < 10 ? "0"+second : second);
			}
		});

		new AlertDialog.Builder(this).setTitle(R.string.match_score)
				.setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						scoreView.setText(matchScore);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_match;
	}

	@Override
	protected String getActionText() {
		return getString(R.string.confirm);
	}

	@Override
	protected void submit() {
		// The parent's submit runs first; a request goes out only when none is in flight and the
		// name passes checkNameValid.
		super.submit();
		if (this.canSubmit && checkNameValid()) {
			// Values are read from the labels, which hold only confirmed picks; the named labels
			// become "21" or "42", and numeric labels pass through, so distance is always km as
			// text.
			String distance = distanceView.getText().toString();
			if (distance.equals(getString(R.string.halfmarathone))) {
				distance = "21";
			} else if (distance.equals(getString(R.string.marathone))) {
				distance = "42";
			}

			if (match != null) {
				// Cleared before enqueueing so repeated taps cannot send twice; showNetworkError
				// sets it back, while success finishes the screen.
				canSubmit = false;
				ApiClient.editEventRecord(match.getMatchid(),
						matchNameEdit.getText().toString(),
						dateView.getText().toString(), distance,
						scoreView.getText().toString()).enqueue(
						recordCallback);
			} else {
				canSubmit = false;
				ApiClient.addEventRecord(
						matchNameEdit.getText().toString(),
						dateView.getText().toString(), distance,
						scoreView.getText().toString()).enqueue(
						recordCallback);
			}
		}
	}

	public boolean matcherMatchName(String str) {
		boolean result = false;
		int strLength = CommonUtils.getInstance().getStrLength(str);
		if (strLength >= 4 && strLength <= 24) {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_edit_match_date:
			showDatePicker();
			break;
		case R.id.layout_edit_match_distance:
			showDistancePicker();
			break;
		case R.id.layout_edit_match_score:
			showScorePicker();
			break;
		case R.id.edit_match_delete:
			// Asks for confirmation before sending; this path does not check or change canSubmit.
			new MaterialDialog.Builder(this).content("是否删除本次赛事记录?")
					.positiveText(getString(R.string.confirm))
					.negativeText(getString(R.string.cancel))
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog materialDialog,
								DialogAction dialogAction) {
							ApiClient
									.delEventRecord(match.getMatchid())
									.enqueue(recordCallback);
						}
					}).show();
			break;
		}
	}

	/**
	 * Guards submit against duplicate requests; only recordCallback's network-error path sets it
	 * back to true.
	 */
	private boolean canSubmit = true;
	private ApiCallback recordCallback = new ApiCallback(this) {

		@Override
		protected void showNetworkError(Request arg1, IOException arg2) {
			super.showNetworkError(arg1, arg2);
			canSubmit = true;
		}

		@Override
		protected void onSuccess(Response arg0, JSONObject arg1) {
			// One callback serves add, edit and delete, so the request tag tells which one
			// succeeded; an unknown tag skips the toast but still finishes.
			switch ((String) arg0.request().tag()) {
			case "addEventRecord":
				AppContext.showToast(R.string.add_success);
				break;
			case "delEventRecord":
				AppContext.showToast(getString(R.string.delete_success));
				break;
			case "editEventRecord":
				AppContext.showToast(getString(R.string.edit_success));
				break;
			default:
				break;
			}
			// -1 equals Activity.RESULT_OK, telling the caller that the record changed.
			setResult(-1);
			AppManager.getAppManager().finishActivity();
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must run before initViews, which decides between fill-in and defaults, and whether
		// delete is shown, from match.
		match = (RunnerMatch) getExtra("com.fenvavo.run.extra.MARCH_EDIT");
		setTitle(match == null ? getString(R.string.new_match)
				: getString(R.string.edit_match));

		initViews();
	}
}
