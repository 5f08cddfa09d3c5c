// Plain stand-in for MPAndroidChart (no reachable registry serves it): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class BarChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;
    private Highlight highlight;
    private MarkerView marker;
    private float phaseY = 1f;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Zoom, drag, shadows, grid and the no-data text are not drawn by this stand-in.
    public void setNoDataText(String text) { }

    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setScaleXEnabled(boolean enabled) { }

    public void setScaleYEnabled(boolean enabled) { }

    public void setFitBars(boolean enabled) { }

    public void setDrawBarShadow(boolean enabled) { }

    public void setDragXEnabled(boolean enabled) { }

    public void setDragYEnabled(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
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

    /** Extra padding of the plot area, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public void highlightValue(Highlight h) {
        highlightValue(h, false);
    }

    /**
     * callListener is ignored in this stub, whereas MPAndroidChart notifies the chart's
     * value-selected listener when it is true.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        highlight = h;
        invalidate();
    }

    public void animateY(int durationMillis, Easing easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phaseY = easing.getInterpolation((Float) a.getAnimatedValue());
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    /** Returns the bar slot under the x pixel, or null if there is none. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        List<BarEntry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        float left = dp(offsetLeft);
        float slot = slotWidth(entries.size());
        if (slot <= 0f || x < left) {
            return null;
        }
        int index = (int) ((x - left) / slot);
        if (index >= entries.size()) {
            return null;
        }
        return new Highlight(index, entries.get(index).getY(), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<BarEntry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            return;
        }

        boolean drawLabels = xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        paint.setTextSize(sp(xAxis.getTextSize()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float labelHeight = drawLabels ? fm.descent - fm.ascent : 0f;

        float left = dp(offsetLeft);
        float top = dp(offsetTop);
        float bottom = getHeight() - dp(offsetBottom) - labelHeight;
        float plotHeight = Math.max(0f, bottom - top);
        float slot = slotWidth(entries.size());
        float barWidth = slot * data.getBarWidth();

        float max = axisLeft.getAxisMinimum();
        for (BarEntry e : entries) {
            max = Math.max(max, e.getY());
        }
        if (max <= 0f) {
            max = 1f;
        }

        int highlighted = highlight == null ? -1 : Math.round(highlight.getX());
        int highlightColor = data.getDataSet().getHighLightColor();
        highlightColor = Color.argb(data.getDataSet().getHighLightAlpha(), Color.red(highlightColor),
                Color.green(highlightColor), Color.blue(highlightColor));
        ValueFormatter formatter = xAxis.getValueFormatter();

        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            float center = left + slot * (i + 0.5f);
            float height = Math.max(0f, entries.get(i).getY()) / max * plotHeight * phaseY;
            paint.setColor(i == highlighted ? highlightColor : data.getDataSet().getColor());
            canvas.drawRect(center - barWidth / 2f, bottom - height, center + barWidth / 2f, bottom, paint);
            if (drawLabels) {
                String label = formatter != null ? formatter.getAxisLabel(i, xAxis) : String.valueOf(i);
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label, center, bottom - fm.ascent, paint);
            }
        }

        if (marker != null && highlighted >= 0 && highlighted < entries.size()) {
            BarEntry entry = entries.get(highlighted);
            marker.refreshContent(entry, highlight);
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            marker.measure(spec, spec);
            int w = marker.getMeasuredWidth();
            int h = marker.getMeasuredHeight();
            marker.layout(0, 0, w, h);
            float center = left + slot * (highlighted + 0.5f);
            float barTop = bottom - Math.max(0f, entry.getY()) / max * plotHeight * phaseY;
            float mx = Math.max(0f, Math.min(center - w / 2f, getWidth() - w));
            float my = Math.max(0f, Math.min(barTop - h, getHeight() - h));
            canvas.save();
            canvas.translate(mx, my);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    private List<BarEntry> entries() {
        if (data == null || data.getDataSet() == null) {
            return null;
        }
        return data.getDataSet().getEntries();
    }

    private float slotWidth(int count) {
        float width = getWidth() - dp(offsetLeft) - dp(offsetRight);
        return count == 0 ? 0f : width / count;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
