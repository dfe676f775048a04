/*
 * Feeds an expandable, swipeable run history list where each group is one month from monthStats
 * and each child is one record from the dayStats list at the same index, so both lists must stay
 * aligned by group position. Group rows compare the month's distance, read from the database with
 * the current filter, against its target, and allow editing the target only for the current month;
 * a successful server call updates both the in-memory month and its stored row. Child rows show
 * one run each, and their upload button sends a record through RunRecordManager, then tells the
 * hosting RunHistoryActivity to refresh.
 */
package com.fenvavo.run.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.record.RunHistoryActivity;
import com.fenvavo.run.dao.DayStats;
import com.fenvavo.run.dao.MonthStats;
import com.fenvavo.run.dao.SportData;
import com.fenvavo.run.network.ApiCallback;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.rxnet.ProgressSubscriber;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.RunRecordManager;
import com.squareup.okhttp.Response;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.listviewswipedelete.SwipeExpandableAdapter;
import io.chgocn.plug.view.listviewswipedelete.ReusableView;

import java.util.Calendar;
import java.util.List;

/**
 * 历史记录按年月分组的适配器
 */
public class HistoryDetailAdapter extends SwipeExpandableAdapter implements View.OnClickListener {

    /**
     * Children per group, indexed in step with monthStats; refreshChild puts one blank DayStats
     * into a month that has no records.
     */
    private List<List<DayStats>> dayStats;
    private List<MonthStats> monthStats;
    /**
     * Passed unchanged to queryStatistic when a group's completed distance is read, so a new value
     * shows only when groups are rebound.
     */
    private String filter = "0";
    private Context context;
    private Resources resources;
    private int currentMonth;
    private int currentYear;
    private String currentMonthText;

    public HistoryDetailAdapter(Context context, List<MonthStats> monthStats, List<List<DayStats>> dayStats) {
        this.context = context;
        this.recordUploader = new RunRecordManager(context);
        this.monthStats = monthStats;
        this.dayStats = dayStats;
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added: January becomes 1.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        // Zero-padded to two digits so it can be compared with the month strings from MonthStats:
        // month 3 becomes "03", while 11 stays "11".
        currentMonthText = currentMonth < 10 ? "0" + currentMonth : String.valueOf(currentMonth);
        resources = context.getResources();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return monthStats.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return dayStats.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return monthStats.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return dayStats.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids are only the position inside the group; since hasStableIds is false the list
        // does not treat them as stable across data changes.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public ReusableView getGroupViewAndReUsable(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // Views are inflated and wired only for a new row; a recycled row takes its holder from
        // the tag and goes straight to the binding below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_detail_group, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.month = convertView.findViewById(R.id.month);
            groupViewHolder.completedDistance = convertView.findViewById(R.id.completed_distance);
            groupViewHolder.goalDistance = convertView.findViewById(R.id.goal_distance);
            groupViewHolder.progressBar = convertView.findViewById(R.id.progressBar);
            groupViewHolder.completedPercent = convertView.findViewById(R.id.completed_percent);
            groupViewHolder.editTarget = convertView.findViewById(R.id.edit_target);

            // The listener is attached once per inflated row, so it reads the group position from
            // the button's tag at click time instead of capturing it; the tag is rewritten on
            // every bind.
            groupViewHolder.editTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int groupPosition = (int) view.getTag();
                    // The dialog accepts digits only, and the input range of 0 to 3 characters
                    // limits a target to at most three digits, marking longer input in red.
                    new MaterialDialog.Builder(context)
                            .title(R.string.set_target)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .theme(Theme.LIGHT)
                            .inputRangeRes(0, 3, R.color.material_red)
                            .input(R.string.set_target_input_hint, R.string.set_target_input_pref, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // Kept in a field so the asynchronous success callback below
                                    // writes the same trimmed value the user entered.
                                    HistoryDetailAdapter.this.lastInput = input.toString().trim();
                                    if(!TextUtils.isEmpty(input.toString().trim())) {
                                        ApiClient.setTargetRecord(monthStats.get(groupPosition).getRecordid(), input.toString()).enqueue(new ApiCallback((Activity) context) {
                                            @Override
                                            protected void onSuccess(Response response, JSONObject jsonObject) {
                                                AppContext.showToast(context.getString(R.string.handle_success));
                                                // On success the server timestamp from the info
                                                // object is stored first, then the target is set on
                                                // the displayed MonthStats and on the database row
                                                // found by year and month, and the list is redrawn.
                                                DbService.getInstance(context).saveTimeStamp(JSONObject.parseObject(jsonObject.getString("info")).getString("timestamp"));
                                                monthStats.get(groupPosition).setTarget(lastInput);
                                                MonthStats ds = DbService.getInstance(context).queryMonthStatsByYearAndMonth(monthStats.get(groupPosition).getYear(), monthStats.get(groupPosition).getMonth());
                                                ds.setTarget(lastInput);
                                                DbService.getInstance(context).saveMonthStats(ds);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    } else {
                                        // Empty or blank input sends no request and only shows an
                                        // error toast.
                                        AppContext.showToast(context.getString(R.string.input_error));
                                    }
                                }
                            }).show();
                }
            });
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Refreshed on every bind so a recycled edit button acts on the group it now shows.
        groupViewHolder.editTarget.setTag(groupPosition);
        Log.e("year", "year: " + currentYear + "month: " + currentMonth);
        // A year stored as the literal text "null", or a missing year, is replaced with the
        // current year before Integer.valueOf parses it below.
        if(monthStats.get(groupPosition)!=null&&(monthStats.get(groupPosition).getYear()!=null&&monthStats.get(groupPosition).getYear().equals("null"))){
            monthStats.get(groupPosition).setYear(String.valueOf(currentYear));
        }
        if(monthStats.get(groupPosition).getYear()==null) monthStats.get(groupPosition).setYear(String.valueOf(currentYear));
        // Editing is enabled only for the group whose year and month equal today's, e.g. current
        // month 3 matches a group month of "03".
        if (currentYear == Integer.valueOf(monthStats.get(groupPosition).getYear()) && currentMonthText.equals(monthStats.get(groupPosition).getMonth())) {
            groupViewHolder.editTarget.setEnabled(true);
        } else {
            groupViewHolder.editTarget.setEnabled(false);
        }
        groupViewHolder.month.setText(resources.getString(R.string.s_month, monthStats.get(groupPosition).getMonth()));
        // Completed distance comes from the database for this year, month and filter; an empty
        // result counts as "0" so the number parsing below does not fail.
        String completedDistance = DbService.getInstance(context).queryStatistic(monthStats.get(groupPosition).getYear(), monthStats.get(groupPosition).getMonth(), filter);
        if (TextUtils.isEmpty(completedDistance)) completedDistance = "0";
        groupViewHolder.completedDistance.setText(resources.getString(R.string.s_kilometre, FormatUtils.numberFormat(Double.valueOf(completedDistance), 2)));
        // A target of "-1" means none was set: the label shows the unset text and the progress
        // below treats the target as 0.
        String targetDistanceStr = monthStats.get(groupPosition).getTarget().equals("-1") ? resources.getString(R.string.unSetting) : resources.getString(R.string.s_kilometre, monthStats.get(groupPosition).getTarget());
        groupViewHolder.goalDistance.setText(resources.getString(R.string.s_target, targetDistanceStr));
        Log.e("HistoryDetailAdapter", completedDistance);
        float distance = Float.valueOf(completedDistance);
        int targetDistance = monthStats.get(groupPosition).getTarget().equals("-1") ? 0 : Integer.valueOf(monthStats.get(groupPosition).getTarget());
        Log.e("TargetDistance", "targetDistance : " + targetDistance);
        // Percent of target reached, truncated and capped at 100, or 0 when no target is set: 45.5
        // of a target of 100 gives 45, and 120 of 100 gives 100.
        int progress = targetDistance == 0 ? 0 : ((int) ((distance * 100) / targetDistance) > 100 ? 100 : (int) ((distance * 100) / targetDistance));
        Log.e("HistoryDetailAdapter", "progress : " + progress);
        groupViewHolder.progressBar.setProgress(progress);
        groupViewHolder.completedPercent.setText(progress + "%");
        return new ReusableView(convertView, true);
    }

    @Override
    public boolean isChildSwipable(int i, int i1) {
        return true;
    }

    @Override
    public boolean isGroupSwipable(int i) {
        // Month rows cannot be swiped; only day rows can.
        return false;
    }

    private String lastInput;

    @Override
    public ReusableView getChildViewAndReUsable(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_detail_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.layoutItem = convertView.findViewById(R.id.layout_item_history_child);
            childViewHolder.divider = convertView.findViewById(R.id.bottom_divider);
            childViewHolder.day = convertView.findViewById(R.id.day);
            childViewHolder.leftDivider = convertView.findViewById(R.id.left_divider);
            childViewHolder.sportBadge = convertView.findViewById(R.id.ic_sport_badge);
            childViewHolder.distance = convertView.findViewById(R.id.total_distance_per);

            childViewHolder.pace = convertView.findViewById(R.id.pace_per);
            childViewHolder.time = convertView.findViewById(R.id.total_time_per);
            childViewHolder.upload = convertView.findViewById(R.id.upload);
            childViewHolder.empty = convertView.findViewById(R.id.empty);
            // Upload clicks go to this adapter's own onClick.
            childViewHolder.upload.setOnClickListener(this);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // 复用的视图也要更新当前位置
        childViewHolder.upload.setTag(R.id.upload, groupPosition);
        // The keyed tag holds the group position and the plain tag the child position; onClick
        // reads both back to find the record.
        childViewHolder.upload.setTag(childPosition);

        // A DayStats reporting isEmpty shows the empty view instead of the record; the item layout
        // is made INVISIBLE rather than GONE, so it still takes its space.
        if (dayStats.get(groupPosition).get(childPosition).isEmpty()) {
            childViewHolder.empty.setVisibility(View.VISIBLE);
            childViewHolder.layoutItem.setVisibility(View.INVISIBLE);
        } else {
            childViewHolder.empty.setVisibility(View.GONE);
            childViewHolder.layoutItem.setVisibility(View.VISIBLE);
            bindChild(groupPosition, childPosition, childViewHolder);
        }
        return new ReusableView(convertView, true);
    }

    private void bindChild(int groupPosition, int childPosition, ChildViewHolder childViewHolder) {
        String nowDay = dayStats.get(groupPosition).get(childPosition).getDay();

        childViewHolder.day.setText(resources.getString(R.string.s_day, dayStats.get(groupPosition).get(childPosition).getDay()));

        // A child whose day equals the previous child's hides its day label and left divider: if
        // children 2 and 3 both have day "12", only child 2 shows "12".
        if (childPosition != 0 && nowDay.equals(dayStats.get(groupPosition).get(childPosition - 1).getDay())) {
            childViewHolder.day.setVisibility(View.INVISIBLE);
            childViewHolder.leftDivider.setVisibility(View.INVISIBLE);
        } else {
            childViewHolder.day.setVisibility(View.VISIBLE);
            childViewHolder.leftDivider.setVisibility(View.VISIBLE);
        }

        // Only the last child of a group shows the bottom divider.
        if (childPosition == dayStats.get(groupPosition).size() - 1) {
            childViewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.divider.setVisibility(View.GONE);
        }
        Log.e("HistoryDetailAdapter", "groupPosition: " + groupPosition + "childPosition: " + childPosition);
        // Type "1" gets the outdoor badge; any other type gets the treadmill badge.
        childViewHolder.sportBadge.setImageResource(dayStats.get(groupPosition).get(childPosition).getType().equals("1") ? R.drawable.badge_record_outdoor : R.drawable.badge_record_treadmill);
        childViewHolder.distance.setText(dayStats.get(groupPosition).get(childPosition).getDistance());
        // With no stored pace it is derived as time divided by distance, e.g. time 1800 over
        // distance 5 gives 360; either way the result is capped at 5999 before formatting.
        float pace = dayStats.get(groupPosition).get(childPosition).getPace() == null ? (Float.valueOf(dayStats.get(groupPosition).get(childPosition).getTime()) / Float.valueOf(dayStats.get(groupPosition).get(childPosition).getDistance())) : Float.valueOf(dayStats.get(groupPosition).get(childPosition).getPace());
        pace = pace > 5999 ? 5999f : pace;
        childViewHolder.pace.setText(FormatUtils.paceFormatByTime(pace));
        childViewHolder.time.setText(FormatUtils.formatEnglishTime(Integer.valueOf(dayStats.get(groupPosition).get(childPosition).getTime())));
        // Records already uploaded hide the upload button.
        childViewHolder.upload.setVisibility(dayStats.get(groupPosition).get(childPosition).isUpload() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 上传运动记录
            case R.id.upload:
                int groupPosition = (int) v.getTag(R.id.upload);
                int childPosition = (int) v.getTag();
                final DayStats ds = dayStats.get(groupPosition).get(childPosition);
                // A record that already has a detail id is not uploaded: the hosting
                // BaseActivity's progress indicator is hidden and the click ends here.
                if (ds.getDetailid() != null) {
                    ((BaseActivity) context).hiddenProgress();
                    return;
                }
                // The local sport data found by the record's local id supplies the summary, points
                // and mps of the entity sent to the server.
                SportData sportData = DbService.getInstance(context).querySportDataById(ds.getLocalid());
                com.fenvavo.run.entity.SportData data = new com.fenvavo.run.entity.SportData();
                data.setSummary(sportData.getSummaryFromLocal());
                data.setPoints(sportData.getPoints());
                data.setMps(sportData.getMps());
                recordUploader.uploadRecord(data, ds).subscribe(new ProgressSubscriber<DayStats>(context) {
                    @Override
                    protected void handleKsError(KsApiException e) {
                        // Error code "17" is swallowed without the default handling; any other API
                        // error goes to the superclass.
                        if(!e.getCode().equals("17")) super.handleKsError(e);
                    }

                    @Override
                    protected void handleGenericError(Throwable throwable) {
                        super.handleGenericError(throwable);
                        // Other failures get the default handling plus an upload-failed toast.
                        AppContext.showToast(context.getString(R.string.upload_failed));
                    }

                    @Override
                    public void onNext(DayStats dayStats) {
                        // After the default handling, the hosting activity is told the upload
                        // state changed, so context must be a RunHistoryActivity here.
                        super.onNext(dayStats);
                        ((RunHistoryActivity) context).notifyUploadRecordChanged();
                        AppContext.showToast(context.getString(R.string.upload_success));
                    }
                });
                break;
            default:
                break;
        }
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Does not call notifyDataSetChanged; the new filter applies when groups are next bound.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Child views of a month row, looked up once per inflated row and kept in its tag.
     */
    private static class GroupViewHolder {
        private TextView month;
        private TextView completedDistance;
        private TextView goalDistance;
        private ProgressBar progressBar;
        private TextView completedPercent;
        private ImageView editTarget;
    }

    private static class ChildViewHolder {
        private RelativeLayout layoutItem;
        private View divider;
        private TextView day;
        private View leftDivider;
        private ImageView sportBadge;
        private TextView distance;
        private TextView pace;
        private TextView time;
        private ImageView upload;
        private RelativeLayout empty;
    }

    /**
     * Built in the constructor from the adapter's context; used for uploads in onClick.
     */
    private RunRecordManager recordUploader;

    /**
     * Replaces only the month list and leaves dayStats as it is, so the caller must keep both
     * aligned by group position.
     */
    public void refresh(List<MonthStats> monthStats) {
        this.monthStats = monthStats;
        notifyDataSetChanged();
    }

    public void refreshChild(List<DayStats> dayStats,int groupPosition){
        // The existing list at groupPosition is removed before the new one is inserted at the same
        // index, so groupPosition must already be a valid index.
        if(this.dayStats.get(groupPosition)!=null){
            this.dayStats.remove(groupPosition);
        }
        // An empty list gets one blank DayStats so the group still has a child that can show the
        // empty view; the caller's list object itself is changed.
        if(dayStats.size()==0){
            dayStats.add(new DayStats());
        }
        this.dayStats.add(groupPosition, dayStats);
        notifyDataSetChanged();
    }
}
