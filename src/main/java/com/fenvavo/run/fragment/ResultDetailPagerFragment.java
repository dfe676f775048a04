/*
 * Draws one line chart of a finished run for one tab of the result detail pager, the metric chosen
 * by the "position" argument set in newInstance. onViewCreated reads the run from the hosting
 * RunResultActivity, sets up the marker in setupChart and, only when run data exists, calls
 * configureChart. configureChart first builds the data set in handleData and then styles the axes.
 * handleData samples the recorded points at a distance step chosen from the run's total distance,
 * so longer runs get coarser sampling.
 */
package com.fenvavo.run.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.run.RunResultActivity;
import com.fenvavo.run.dao.Point;
import com.fenvavo.run.entity.SportData;
import com.fenvavo.run.view.MarkerView;

import io.chgocn.plug.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 跑步结束细节界面折线图
 */
public class ResultDetailPagerFragment extends BaseFragment {
    private static final String TAG = ResultDetailPagerFragment.class.getSimpleName();

    private LineChart chart;//折线图表
    /**
     * Recorded track points from the run data; stays null when onViewCreated finds no run data.
     */
    private List<Point> points;
    private SportData sportData;

    /**
     * Taken from the "position" argument.
     */
    private int metricType; //数据类型,即是哪个Tab页，0：速度 1：海拔 2：步频 3：心率


    /**
     * 配置chart
     */
    private void setupChart() {
        // Set even without run data, so this text is what shows when no data is ever set.
        chart.setNoDataText(getString(R.string.result_pager_no_data_text));
        chart.setDescription("单位：公里");
        MarkerView markerView;
        //是否是步频或者心率，是的话将不显示单位，否则显示
        boolean metricWithUnit = true;
        if (metricType == 2 || metricType == 3)
            metricWithUnit = false;
        // The marker's third argument is 1 for speed and altitude and 0 for cadence and heart
        // rate.
        markerView = new MarkerView(getActivity(), R.layout.custom_marker_view_layout, metricWithUnit ? 1 : 0);
        chart.setMarkerView(markerView);
    }

    //根据 metricType 对chart进行设置
    private void configureChart() {
        //得到数据
        handleData();

        // handleData has already set the data above; touch stays on so the marker can appear on
        // tap, while dragging and zooming are off, keeping the whole run in view.
        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);// 设置是否可以通过捏合手势缩放X轴、Y轴
        chart.setPinchZoom(false);//设置x轴和y轴能否同时缩放. 默认是否

        chart.setDrawGridBackground(false);
        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setEnabled(true);
        xl.setDrawAxisLine(true);
        xl.setGridColor(getResources().getColor(android.R.color.transparent));
        xl.setAvoidFirstLastClipping(true);
        xl.setAxisLineWidth(1.5f);
        // Only every tenth x label is drawn; with 100 m slots that is one label per kilometre.
        xl.setLabelsToSkip(9);

        YAxis leftAxis = chart.getAxisLeft();
        //求最大速度，目前未使用
        float maxValue = 0;
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (point.getState() == 0) {
                if (point.getPresp() != null && maxValue < point.getPresp()) {
                    maxValue = point.getPresp();
                }
            }
        }
        leftAxis.setLabelCount(4, false);//四条线

        leftAxis.setStartAtZero(true);//设置y轴是否从0开始，默认不是
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);//设置y轴标志在外侧

        leftAxis.setAxisLineColor(Color.BLACK);//设置y轴颜色
        leftAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setGridColor(getResources().getColor(R.color.divider));
        // Leaves 25% headroom above the highest value.
        leftAxis.setSpaceTop(25f);

        chart.getAxisRight().setEnabled(false);

        chart.getLegend().setEnabled(false);
    }

    public static ResultDetailPagerFragment newInstance(int metricType) {
        ResultDetailPagerFragment fragment = new ResultDetailPagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", metricType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the x labels and y entries and sets them on the chart. Each Entry's second argument
     * is its index into xVals, so num counts slots added so far and both lists grow in step.
     */
    public void handleData() {

        ArrayList<String> xVals = new ArrayList<String>();//x轴文字
        ArrayList<Entry> yVals = new ArrayList<Entry>();//一组Y坐标点

        int step;  //x轴采样间隔（米）
        // Whole kilometres pick the slot width in metres: a 10 km run uses 200 m, giving about 50
        // slots; anything over 176 km uses 7000 m.
        int dist = sportData.getSummary().getDist().intValue();

        if (dist <= 8) {
            step = 100;
        } else if (dist > 8 && dist <= 16) {
            step = 200;
        } else if (dist > 16 && dist <= 24) {
            step = 300;
        } else if (dist > 24 && dist <= 32) {
            step = 400;
        } else if (dist > 32 && dist <= 40) {
            step = 500;
        } else if (dist > 40 && dist <= 48) {
            step = 600;
        } else if (dist > 48 && dist <= 56) {
            step = 700;
        } else if (dist > 56 && dist <= 96) {
            step = 1000;
        } else if (dist > 96 && dist <= 136) {
            step = 3000;
        } else if (dist > 136 && dist <= 176) {
            step = 5000;
        } else {
            step = 7000;
        }

        // Running type "1" samples fixed distance slots and fills gaps; other types take the first
        // point reaching each next slot.
        if (sportData.getSummary().getType().equals("1")) {
            float value = 0;
            float preValue = 0;
            int num = 0;

            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (metricType == 0) {
                    value = point.getPresp();
                } else if (metricType == 1) {
                    value = point.getAlt().floatValue();
                } else if (metricType == 2) {
                    value = point.getPrestepf();
                } else if (metricType == 3) {
                    value = point.getBpm();
                }
                //第一个点加入进去
                if (i == 0) {
                    // The first point always opens slot 0, whatever its distance.
                    xVals.add(String.valueOf((int) (point.getDist() / 1000f)));
                    // Formatting with Locale.US keeps a dot as the decimal separator, which
                    // Float.valueOf needs to parse the rounded text back.
                    yVals.add(new Entry(Float.valueOf(String.format(Locale.US, "%.1f", value)), num));
                    num++;
                }
                // A point is used only once it reaches the next slot's distance num * step; points
                // before that are skipped.
                if (point.getDist() >= num * step) {
                    //超过预设的范围
                    if (point.getDist() > num * step + 500) {
                        if (preValue == 0) {
                            if (metricType == 0) {
                                preValue = point.getPresp();
                            } else if (metricType == 1) {
                                preValue = point.getAlt().floatValue();
                            } else if (metricType == 2) {
                                preValue = point.getPrestepf();
                            } else if (metricType == 3) {
                                preValue = point.getBpm();
                            }
                        }
                        //填充缺失的点
                        for (int j = 0; j < Math.floor(point.getDist() - num * step) / step; j++) {
                            // Runs of at most 1 km label slots in km with one decimal; longer runs
                            // use whole km by integer division, e.g. slot 12 at 100 m gives "1".
                            if (sportData.getSummary().getDist() <= 1f) {// 不足一公里时显示小数
                                xVals.add(String.format("%.1f", num * step * 1.0f / 1000f));
                            } else {
                                xVals.add(String.valueOf(num * step / 1000));
                            }
                            yVals.add(new Entry(Float.valueOf(String.format(Locale.US, "%.1f", preValue)), num));
                            num++;
                        }
                    } else {
                        // A point close to its slot resets preValue, so the next gap takes its
                        // fill value from the point found after it.
                        preValue = 0;
                        if (sportData.getSummary().getDist() <= 1f) {// 不足一公里时显示小数
                            xVals.add(String.format("%.1f", point.getDist() / 1000f));
                        } else {
                            xVals.add(String.valueOf(num * step / 1000));
                        }
                        yVals.add(new Entry(Float.valueOf(String.format(Locale.US, "%.1f", point.getDist() > num * step + 500 ? 0 : value)), num));
                        num++;
                    }
                }

            }
        } else {
            int num = 0;
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                // Other types add a slot for the first point and then for each point reaching num
                // * step; gaps are not filled, so one slot can stand for a long stretch. The label
                // is the point's own distance in whole km.
                if (point.getDist() >= num * step || i == 0) {
                    xVals.add(String.valueOf((int) (point.getDist() / 1000f)));
                    double value1 = 0;
                    if (metricType == 0) {
                        value1 = point.getPresp();//速度超过20时按10处理
                        if (value1 > 20) {
                            value1 = 10;
                        }
                    } else if (metricType == 1) {
                        value1 = point.getAlt();
                    } else if (metricType == 2) {
                        value1 = point.getPrestepf();
                        // Negative cadence readings are drawn as 160.
                        if (value1 < 0) {
                            value1 = 160;
                        }
                    } else if (metricType == 3) {
                        value1 = point.getBpm();
                    }
                    yVals.add(new Entry(Float.valueOf(String.format(Locale.US, "%.1f", value1)), num));
                    num++;
                }
            }
        }

        // A short series gets extra x labels up to 11 positions, "0.4" to "1.0" for 4 entries;
        // only labels are added, no values.
        if (xVals.size() < 11 && yVals.size() < 11) {
            for (int i = xVals.size(); i < 11; i++) {
                xVals.add(String.format("%.1f", i * 0.1));
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "acmefit");

        // Smoothed line with a filled area, and neither point circles nor value text are drawn.
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.2f);

        set1.setDrawFilled(true);
        set1.setDrawCircles(false);

        set1.setLineWidth(1.8f);
        set1.setCircleColor(getResources().getColor(R.color.primary_text));
        set1.setColor(getResources().getColor(R.color.primary_text));
        set1.setFillColor(getResources().getColor(R.color.primary_text));
        set1.setFillAlpha(100);

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        data.setDrawValues(false);

        // set data
        chart.setData(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 定义Fragment布局
        return inflater.inflate(R.layout.fragment_result_detail_pager, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sportData != null) {
            sportData = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // metricType is read before setupChart, which needs it for the marker; without run data
        // points stay null and configureChart is skipped, leaving the no-data text.
        sportData = ((RunResultActivity) getActivity()).getSportData();

        chart = view.findViewById(R.id.chart);
        metricType = getArguments().getInt("position");
        setupChart();
        if (sportData != null) {
            points = sportData.getPoints();
            configureChart();
        }
    }
}
