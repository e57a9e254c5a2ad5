// Stand-in for MPAndroidChart's LineChart: a View that keeps its data, axes, caption and marker,
// and draws a plain line of the points (or the no-data text); no touch, zoom or highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private MarkerView mMarker;
    private Description mDescription = new Description();
    private Legend mLegend = new Legend();
    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis();
    private YAxis mAxisRight = new YAxis();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(30f);
        mPaint.setStrokeWidth(3f);
    }

    public void setData(LineData data) {
        mData = data;
    }

    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float lo = mAxisLeft.getAxisMinimum(), hi = mAxisLeft.getAxisMaximum();
        if (!(hi > lo))
            return;
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            mPaint.setColor(Color.RED);
            float y = getHeight() * (hi - l.getLimit()) / (hi - lo);
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            int n = set.getEntryCount();
            if (n == 0)
                continue;
            float x0 = set.getEntryForIndex(0).getX();
            float dx = Math.max(set.getEntryForIndex(n - 1).getX() - x0, 1f);
            mPaint.setColor(set.getColor());
            for (int j = 1; j < n; j++) {
                Entry a = set.getEntryForIndex(j - 1), b = set.getEntryForIndex(j);
                canvas.drawLine(getWidth() * (a.getX() - x0) / dx, getHeight() * (hi - a.getY()) / (hi - lo),
                        getWidth() * (b.getX() - x0) / dx, getHeight() * (hi - b.getY()) / (hi - lo), mPaint);
            }
        }
    }
}
