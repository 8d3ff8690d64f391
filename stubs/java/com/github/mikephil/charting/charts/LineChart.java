// Stand-in for LineChart of MPAndroidChart, which no registry serves. A plain View that draws each
// data set as a line through its entries (x and y scaled into the view, the y range fixed by the
// left axis' minimum and maximum where set), with its fill, circles and value labels in the set's
// colours. The touch settings and the other parts' switches are taken and ignored: nothing else is drawn
// and the chart takes no touches.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.0");
    private LineData data;
    private float xMin, xMax, yMin, yMax;
    private boolean drawGridBackground;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored in this stub, as are the scale, pinch-zoom, touch and drag-deceleration switches
     * below, since this view takes no touches; MPAndroidChart applies each of them to its touch
     * handling.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    /**
     * The description, legend and x axis here only hold settings and onDraw draws none of them,
     * unlike MPAndroidChart, which draws each one while it is enabled.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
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

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Takes the ranges of the data as they are now; call after LineData.notifyDataChanged.
     */
    public void notifyDataSetChanged() {
        if (data != null) {
            xMin = data.getXMin();
            xMax = data.getXMax();
            yMin = data.getYMin();
            yMax = data.getYMax();
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0 || xMin > xMax) {
            return;
        }
        float labelRoom = 0f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            labelRoom = Math.max(labelRoom, dp(data.getDataSetByIndex(i).getValueTextSize()));
        }
        viewPortHandler.setContentRect(dp(10f), dp(10f) + labelRoom, getWidth() - dp(10f), getHeight() - dp(10f));
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        // The y range is the left axis' set minimum and maximum, or else the bare data range with
        // no added space, whereas MPAndroidChart by default leaves some space above and below the
        // data.
        float low = axisLeft.getAxisMinimum(yMin);
        float high = axisLeft.getAxisMaximum(yMax);
        float ySpan = high > low ? high - low : 1f;
        float xSpan = xMax > xMin ? xMax - xMin : 0f;

        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            List<Entry> entries = set.getValues();
            if (entries == null || entries.isEmpty()) {
                continue;
            }
            float[] px = new float[entries.size()];
            float[] py = new float[entries.size()];
            Path line = new Path();
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                px[j] = xSpan > 0 ? content.left + (e.getX() - xMin) / xSpan * content.width() : content.centerX();
                py[j] = content.bottom - (e.getY() - low) / ySpan * content.height();
                if (j == 0) {
                    line.moveTo(px[j], py[j]);
                } else {
                    line.lineTo(px[j], py[j]);
                }
            }

            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px[px.length - 1], content.bottom);
                fill.lineTo(px[0], content.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getFillColor());
                    paint.setAlpha(85);
                    canvas.drawPath(fill, paint);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                for (int j = 0; j < px.length; j++) {
                    canvas.drawCircle(px[j], py[j], dp(4f), paint);
                }
            }

            paint.setColor(set.getValueTextColor());
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                String label = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, i, viewPortHandler)
                        : defaultFormat.format(e.getY());
                canvas.drawText(label, px[j], py[j] - dp(set.isDrawCirclesEnabled() ? 6f : 4f), paint);
            }
        }
    }
}
