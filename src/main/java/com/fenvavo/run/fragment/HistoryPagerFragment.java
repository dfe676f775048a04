/*
 * Shows one running statistic for the current week or month next to the previous week or month,
 * read from the local database. onViewCreated runs a fixed sequence: settings are read into
 * fields, the four text views are bound, loadStatistics works out the date ranges, writes the
 * period labels and stores both results as raw strings, and updateStatisticViews parses and
 * formats those strings into the value views. The fields currentStatistic and previousStatistic
 * are the only channel between the last two steps. A field left null is shown as "0".
 */
package com.fenvavo.run.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.ComparisonInfo;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.DateUtils;
import com.fenvavo.run.utils.FormatUtils;

import io.chgocn.plug.util.Logger;
import io.chgocn.plug.fragment.BaseFragment;

import java.text.SimpleDateFormat;

public class HistoryPagerFragment extends BaseFragment {
    private static final String TAG = HistoryPagerFragment.class.getSimpleName();

    /**
     * loadStatistics builds weekly ranges when this is "1" and monthly ranges for any other value;
     * loadArguments derives it from the switch_button setting.
     */
    private String style; //1 周   2 月
    /**
     * Numeric string; its value minus one picks both the database statistic and the formatting
     * branch in updateStatisticViews, while "2" and "3" are computed as a ratio of two queries.
     */
    private String type;
    private String filter;
    private boolean switchEnabled;
    /**
     * These views show the current and the previous period in both modes, so the week names cover
     * months as well.
     */
    private TextView thisWeekDistanceView, thisWeekTimeView, lastWeekDistanceView, lastWeekTimeView;
    /**
     * Holds an unformatted number string, or null when the query returned nothing or threw.
     */
    private String currentStatistic; // 本周（本月）的统计
    private String previousStatistic; // 上周（上个月）的统计


    /**
     * Puts the three values in the argument bundle under the keys "style", "type" and "filter",
     * which loadArguments reads back by the same keys.
     */
    public static HistoryPagerFragment newInstance(String style, String type, String filter){
        HistoryPagerFragment fragment = new HistoryPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("style", style);
        bundle.putString("type", type);
        bundle.putString("filter", filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * The order matters: loadStatistics reads style, type and filter and writes into the label
     * views, so both must be set first. updateStatisticViews is given null, so only the plain
     * database values are shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadArguments();
        bindViews(view);
        loadStatistics();
        updateStatisticViews(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The effective style comes from the switch_button setting (the default true gives "1",
     * weekly), and the effective filter comes from the saved "filter" setting with default "0".
     * Only type keeps the value from the bundle, which newInstance guarantees is present.
     */
    private void loadArguments() {
        style = (String) getArguments().get("style");
        switchEnabled = AppContext.get("switch_button", true);
        style = switchEnabled ? "1" : "2";
        type = (String) getArguments().get("type");
        filter = (String) getArguments().get("filter");
        filter = AppContext.get("filter", "0");
        Logger.e(TAG, "filter : " + filter);
    }


    private void bindViews(View view) {
        thisWeekDistanceView = view.findViewById(R.id.tswk_mt_distance);
        thisWeekTimeView = view.findViewById(R.id.tswk_mt);
        lastWeekDistanceView = view.findViewById(R.id.lswk_mt_distance);
        lastWeekTimeView = view.findViewById(R.id.lswk_mt);
    }

    /**
     * Both fields are reset first so that a failed run leaves null and the value views show "0".
     * Every exception is caught and printed, so labels already set before a failure stay in place.
     */
    private void loadStatistics(){
        currentStatistic = null;
        previousStatistic = null;
        try {
            // 当前时间
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
            // Today's date as yyyyMMdd is the single input from which DateUtils derives all four
            // range bounds.
            String nowDate = df.format(System.currentTimeMillis());

            String firstDay=null, endDay=null, previousFirstDay=null, previousEndDay=null;
            // 计算时间
            if (style.equals("1")) { // 周
                firstDay = DateUtils.getCurrentWeekFirstDayByDate(nowDate);
                endDay = DateUtils.getCurrentWeekEndDayByDate(nowDate);
                previousFirstDay = DateUtils.previousWeekByDate(nowDate);
                previousEndDay = DateUtils.previousWeekEndDayByDate(nowDate);
                // 设置UI
                thisWeekTimeView.setText(getString(R.string.s_this_week_time, DateUtils.formatDate(firstDay), DateUtils.formatDate(endDay)));
                lastWeekTimeView.setText(getString(R.string.s_last_week_time, DateUtils.formatDate(previousFirstDay), DateUtils.formatDate(previousEndDay)));
            } else { // 月
                firstDay = DateUtils.getCurrentMonthFirstDayByDate(nowDate);
                endDay = DateUtils.getCurrentMonthEndDayByDate(nowDate);
                previousFirstDay = DateUtils.previousMonthByDate(nowDate);
                previousEndDay = DateUtils.previousMonthEndDayByDate(nowDate);
                Logger.e(TAG, "上个月的最后一天： " + previousEndDay);
                // 设置UI
                thisWeekTimeView.setText(getString(R.string.d_month, DateUtils.getCurrentMonth(firstDay)));
                lastWeekTimeView.setText(getString(R.string.d_month, DateUtils.getCurrentMonth(previousFirstDay)));
            }
            Logger.e("日期", firstDay+"      "+endDay+"      "+previousFirstDay+"      "+previousEndDay);

            // 查询统计数据
            if ((type.equals("2") || type.equals("3"))) {
                String distance = DbService.getInstance(getContext()).queryStatistic(firstDay, endDay, 0, filter);
                String time = DbService.getInstance(getContext()).queryStatistic(firstDay, endDay, 4, filter);
                if (distance != null && time != null){
                    currentStatistic = String.valueOf((int) (Double.valueOf(time) / Double.valueOf(distance)));
                }
                String previousDistance = DbService.getInstance(getContext()).queryStatistic(previousFirstDay, previousEndDay, 0, filter);
                String previousTime = DbService.getInstance(getContext()).queryStatistic(previousFirstDay, previousEndDay, 4, filter);
                if (previousDistance != null && previousTime != null){
                    previousStatistic = String.valueOf((int) (Double.valueOf(previousTime) / Double.valueOf(previousDistance)));
                }
            } else {
                // Other types query index type minus one directly, so type "1" asks for 0 and type
                // "5" for 4. A non-numeric type throws here and is caught below.
                currentStatistic = DbService.getInstance(getContext()).queryStatistic(firstDay, endDay, Integer.valueOf(type) - 1, filter);
                previousStatistic = DbService.getInstance(getContext()).queryStatistic(previousFirstDay, previousEndDay, Integer.valueOf(type) - 1, filter);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When comparisonInfo is non-null, its now and last amounts are added to the database values
     * or averaged with them, and an amount of exactly "0" forces the view to "0". Only
     * NumberFormatException is caught.
     */
    private void updateStatisticViews(ComparisonInfo comparisonInfo) {
        try {
            // This local shadows the field and is zero-based, the same index used for the query in
            // loadStatistics.
            int type = Integer.valueOf(this.type) - 1;
            if (type == 0) {// 距离
                double current = currentStatistic == null ? 0 : Double.valueOf(currentStatistic);
                double difference = previousStatistic == null ? 0 : Double.valueOf(previousStatistic);

                // A value of exactly 0 is shown as the literal "0" rather than passed through
                // numberFormat.
                thisWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getNow().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((current + Double.valueOf(comparisonInfo.getNow().getAmount())), 2)
                        :
                        current == 0 ? "0" : FormatUtils.numberFormat(current, 2));

                lastWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getLast().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((difference + Double.valueOf(comparisonInfo.getLast().getAmount())), 2)
                                :
                        difference == 0 ? "0" : FormatUtils.numberFormat(difference, 2));
            } else if (type == 1) {
                // Index 1 turns the stored ratio into 3600 divided by it, so 300 gives 12.0. With
                // comparison info the two values are averaged, unless the local one is 0.
                double pace1 = currentStatistic == null ? 0 : 3600.0 / Double.valueOf(currentStatistic);
                double pace2 = previousStatistic == null ? 0 : 3600.0 / Double.valueOf(previousStatistic);

                thisWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getNow().getAmount().equals("0") ? "0" : FormatUtils.numberFormat(pace1 == 0 ? Double.valueOf(comparisonInfo.getNow().getAmount()) : (Double.valueOf(comparisonInfo.getNow().getAmount()) + pace1) / 2.0, 2)
                        :
                        pace1 == 0 ? "0" : FormatUtils.numberFormat(pace1, 2));

                lastWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getLast().getAmount().equals("0") ? "0" : FormatUtils.numberFormat(pace2 == 0 ? Double.valueOf(comparisonInfo.getLast().getAmount()) : (Double.valueOf(comparisonInfo.getLast().getAmount()) + pace2) / 2.0, 2)
                        :
                        pace2 == 0 ? "0" : FormatUtils.numberFormat(pace2, 2));
            } else if (type == 2) {// 配速
                // Index 2 passes the raw ratio to paceFormatByMills; with comparison info both are
                // averaged, so 300 and 320 give 310.
                float pace1 = currentStatistic == null ? 0 : Float.valueOf(currentStatistic);
                float pace2 = previousStatistic == null ? 0 : Float.valueOf(previousStatistic);

                thisWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getNow().getAmount().equals("0") ? "0" : FormatUtils.paceFormatByMills((pace1 == 0? Float.valueOf(comparisonInfo.getNow().getAmount()) :  (pace1 + Float.valueOf(comparisonInfo.getNow().getAmount()))/2))
                        :
                        pace1 == 0 ? "0" : FormatUtils.paceFormatByMills(pace1));

                lastWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getLast().getAmount().equals("0") ? "0" : FormatUtils.paceFormatByMills((pace2 == 0 ? (Float.valueOf(comparisonInfo.getLast().getAmount())) : (pace2 + Float.valueOf(comparisonInfo.getLast().getAmount()))/2))
                        :
                        pace2 == 0 ? "0" : FormatUtils.paceFormatByMills(pace2));
            } else if (type == 4) {// 秒换算为小时
                int current = currentStatistic == null ? 0 : Integer.valueOf(currentStatistic);
                int difference  = previousStatistic == null ? 0 : Integer.valueOf(previousStatistic);

                thisWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getNow().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((current + Float.valueOf(comparisonInfo.getNow().getAmount()))/60/60, 1)
                        :
                        current/60.0/60.0 == 0 ? "0" : FormatUtils.numberFormat(current/60.0/60.0, 1));

                lastWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getLast().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((difference + Float.valueOf(comparisonInfo.getLast().getAmount()))/60/60, 1)
                        :
                        difference/60.0/60.0 == 0 ? "0" : FormatUtils.numberFormat(difference/60.0/60.0, 1));
            } else if(type == 3){
                int value1 = currentStatistic == null ? 0 : Integer.valueOf(currentStatistic);
                int value2  = previousStatistic == null ? 0 : Integer.valueOf(previousStatistic);
                thisWeekDistanceView.setText(String.valueOf(comparisonInfo != null ? value1 + Integer.valueOf(comparisonInfo.getNow().getAmount()) : value1));
                lastWeekDistanceView.setText(String.valueOf(comparisonInfo != null ? value2 + Integer.valueOf(comparisonInfo.getLast().getAmount()) : value2));
            } else if(type == 5){
                double current = currentStatistic == null ? 0 : Double.valueOf(currentStatistic);
                double summary = previousStatistic == null ? 0 : Double.valueOf(previousStatistic);
                thisWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getNow().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((current + Double.valueOf(comparisonInfo.getNow().getAmount())), 1)
                        :
                        current == 0 ? "0" : FormatUtils.numberFormat(current, 1));

                lastWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getLast().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((summary + Double.valueOf(comparisonInfo.getLast().getAmount())), 1)
                        :
                        summary == 0 ? "0" : FormatUtils.numberFormat(summary, 1));
            } else {  //　其它
                double current = currentStatistic == null ? 0 : Double.valueOf(currentStatistic);
                double summary = previousStatistic == null ? 0 : Double.valueOf(previousStatistic);
                thisWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getNow().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((current + Double.valueOf(comparisonInfo.getNow().getAmount())), 2)
                        :
                        current == 0 ? "0" : FormatUtils.numberFormat(current, 2));

                lastWeekDistanceView.setText(comparisonInfo != null ?
                        comparisonInfo.getLast().getAmount().equals("0") ? "0" : FormatUtils.numberFormat((summary + Double.valueOf(comparisonInfo.getLast().getAmount())), 2)
                        :
                        summary == 0 ? "0" : FormatUtils.numberFormat(summary, 2));
            }

        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }
}
