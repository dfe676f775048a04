// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.LineChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A view that draws one line (straight or cubic, optionally filled) over value labels and grid
 * lines, and shows the marker view above the entry a finger touches. It neither scrolls nor zooms.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String noDataText = "No chart data available.";
    private String description = "";
    private MarkerView markerView;
    private boolean touchEnabled = true;
    private boolean drawGridBackground = true;
    private LineData data;
    private Entry highlighted;
    private float yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDescription(String text) {
        description = text;
        invalidate();
    }

    public void setMarkerView(MarkerView view) {
        markerView = view;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The stand-in chart does not scroll. */
    public void setDragEnabled(boolean enabled) {
    }

    /** The stand-in chart does not zoom. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    private boolean isEmpty() {
        return data == null || data.dataSet == null || data.dataSet.entries.isEmpty() || data.xVals.isEmpty();
    }

    /** The value range shown: from 0 (or the least value) to the largest plus spaceTop. */
    private void computeRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Entry e : data.dataSet.entries) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        // Both axes share this range, built from the left axis's startAtZero and spaceTop only;
        // MPAndroidChart 2.x applies each axis's own settings.
        if (axisLeft.startAtZero) min = Math.min(0, min);
        float range = max - min == 0 ? 1 : max - min;
        yMin = min;
        yMax = max + range * axisLeft.spaceTop / 100f;
    }

    private RectF content() {
        float textHeight = paint.getFontSpacing();
        float left = axisLeft.enabled ? paint.measureText(label(yMax)) + 8 * density : 8 * density;
        float right = axisRight.enabled ? paint.measureText(label(yMax)) + 8 * density : 8 * density;
        float bottom = (xAxis.enabled ? textHeight : 0) + (legend.enabled || !description.isEmpty() ? textHeight : 0) + 8 * density;
        return new RectF(left, textHeight, getWidth() - right, getHeight() - bottom);
    }

    private PointF position(RectF content, Entry e) {
        int count = Math.max(1, data.xVals.size() - 1);
        return new PointF(content.left + content.width() * e.getXIndex() / count,
                content.bottom - content.height() * (e.getVal() - yMin) / (yMax - yMin));
    }

    private static String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRange();
        RectF content = content();
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, content, axisLeft, true);
        drawYAxis(canvas, content, axisRight, false);
        drawXAxis(canvas, content);
        // Only the one data set in data.dataSet is drawn; MPAndroidChart's LineChart draws every
        // data set in its LineData.
        drawLine(canvas, content, data.dataSet);
        drawFooter(canvas);
        if (highlighted != null && markerView != null) {
            markerView.refreshContent(highlighted, 0);
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            PointF p = position(content, highlighted);
            canvas.save();
            // The marker is centred above the point, ignoring the x and y offsets that
            // MPAndroidChart 2.x asks the MarkerView for.
            canvas.translate(p.x - markerView.getWidth() / 2f, p.y - markerView.getHeight());
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, boolean left) {
        if (!axis.enabled) return;
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels here split the range evenly into labelCount steps; MPAndroidChart rounds the step
        // to a tidy number, so its labels can differ.
        for (int i = 0; i < axis.labelCount; i++) {
            float value = yMin + (yMax - yMin) * i / (axis.labelCount - 1);
            float y = content.bottom - content.height() * i / (axis.labelCount - 1);
            paint.setColor(axis.gridColor);
            paint.setStrokeWidth(axis.gridLineWidth * density);
            canvas.drawLine(content.left, y, content.right, y, paint);
            paint.setColor(axis.textColor);
            canvas.drawText(label(value), left ? content.left - 4 * density : content.right + 4 * density,
                    y + paint.getTextSize() / 3, paint);
        }
        if (axis.drawAxisLine) {
            paint.setColor(axis.axisLineColor);
            paint.setStrokeWidth(axis.axisLineWidth * density);
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.enabled) return;
        List<String> labels = data.xVals;
        int count = Math.max(1, labels.size() - 1);
        // Labels are thinned only by labelsToSkip, with no overlap check; MPAndroidChart 2.x picks
        // a skip itself unless one is set.
        for (int i = 0; i < labels.size(); i += xAxis.labelsToSkip + 1) {
            float x = content.left + content.width() * i / count;
            paint.setColor(xAxis.gridColor);
            paint.setStrokeWidth(xAxis.gridLineWidth * density);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            paint.setColor(xAxis.textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            if (xAxis.avoidFirstLastClipping && i == 0) paint.setTextAlign(Paint.Align.LEFT);
            if (xAxis.avoidFirstLastClipping && i == labels.size() - 1) paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(labels.get(i), x, content.bottom + paint.getFontSpacing(), paint);
        }
        if (xAxis.drawAxisLine) {
            paint.setColor(xAxis.axisLineColor);
            paint.setStrokeWidth(xAxis.axisLineWidth * density);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    private void drawLine(Canvas canvas, RectF content, LineDataSet set) {
        Path path = new Path();
        PointF prev = null;
        for (Entry e : set.entries) {
            PointF p = position(content, e);
            if (prev == null) {
                path.moveTo(p.x, p.y);
            } else if (set.drawCubic) {
                // Control points keep each segment level at both ends; MPAndroidChart 2.x also
                // uses the neighbouring points, so its curve differs.
                float dx = (p.x - prev.x) * set.cubicIntensity;
                path.cubicTo(prev.x + dx, prev.y, p.x - dx, p.y, p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
            prev = p;
        }
        if (set.drawFilled) {
            Path fill = new Path(path);
            fill.lineTo(prev.x, content.bottom);
            fill.lineTo(position(content, set.entries.get(0)).x, content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            paint.setAlpha(set.fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * density);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : set.entries) {
            PointF p = position(content, e);
            if (set.drawCircles) {
                paint.setColor(set.circleColor);
                canvas.drawCircle(p.x, p.y, 3 * density, paint);
            }
            if (data.drawValues) {
                // Values are always drawn in black here; MPAndroidChart uses the data's value text
                // colour.
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label(e.getVal()), p.x, p.y - 5 * density, paint);
            }
        }
    }

    /** The legend at bottom left, the description at bottom right. */
    private void drawFooter(Canvas canvas) {
        float y = getHeight() - 4 * density;
        if (legend.enabled) {
            paint.setColor(data.dataSet.color);
            float size = paint.getTextSize();
            canvas.drawRect(4 * density, y - size, 4 * density + size, y, paint);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(data.dataSet.label, 8 * density + size, y, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - 4 * density, y, paint);
    }

    /** A touch highlights the entry nearest to it along x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || isEmpty()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            computeRange();
            RectF content = content();
            Entry nearest = null;
            for (Entry e : data.dataSet.entries) {
                if (nearest == null || Math.abs(position(content, e).x - event.getX())
                        < Math.abs(position(content, nearest).x - event.getX())) nearest = e;
            }
            // A touch never clears the highlight here, only setData does; MPAndroidChart clears it
            // when the same value is tapped again.
            highlighted = nearest;
            invalidate();
        }
        return true;
    }
}
