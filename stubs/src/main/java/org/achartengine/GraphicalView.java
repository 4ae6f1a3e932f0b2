// Stand-in for the achartengine charting library (served by no registry reachable here):
// the chart view, drawing each series as a line over the renderer's axis settings, with a legend.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Unlike achartengine's view, this one handles no touch events, so the chart cannot be panned or
 * zoomed.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat xFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.xFormat = new SimpleDateFormat(
                format == null || format.length() == 0 ? "HH:mm" : format);
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        XYMultipleSeriesRenderer r = renderer;
        if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getMarginsColor());
        }
        float ls = r.getLabelsTextSize(), ts = r.getAxisTitleTextSize();
        boolean hasChartTitle = notEmpty(r.getChartTitle());
        float left = ls * 3.5f + (notEmpty(r.getYTitle()) ? ts * 1.5f : 0);
        float right = w - ls;
        float top = ls + (hasChartTitle ? ts * 2 : 0);
        boolean hasLegend = false;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            hasLegend |= dataset.getSeriesAt(s) != null && notEmpty(dataset.getSeriesAt(s).getTitle());
        }
        float bottom = h - ls * 2f - (notEmpty(r.getXTitle()) ? ts * 1.5f : 0)
                - (hasLegend ? ls * 1.5f : 0);
        if (right <= left || bottom <= top) {
            return;
        }

        // X range from the data, Y range from the renderer (or the data when unset).
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries ser = dataset.getSeriesAt(s);
            for (int i = 0; ser != null && i < ser.getItemCount(); i++) {
                minX = Math.min(minX, ser.getX(i));
                maxX = Math.max(maxX, ser.getX(i));
                minY = Math.min(minY, ser.getY(i));
                maxY = Math.max(maxY, ser.getY(i));
            }
        }
        boolean hasData = minX <= maxX;
        if (r.isMinYSet()) {
            minY = r.getYAxisMin();
        }
        if (r.isMaxYSet()) {
            maxY = r.getYAxisMax();
        }
        if (!hasData && !(r.isMinYSet() && r.isMaxYSet())) {
            minY = 0;
            maxY = 1;
        }
        if (minY > maxY) {
            double t = minY;
            minY = maxY;
            maxY = t;
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        if (hasData && minX == maxX) {
            minX -= 60000;
            maxX += 60000;
        }

        // Labels fall at evenly spaced values that split the range into getXLabels or getYLabels
        // parts, not rounded to neat steps as achartengine's labels are; for example, Y from 0 to
        // 10 with 3 labels gives 0, 3.3, 6.7 and 10.
        int nx = Math.max(1, r.getXLabels()), ny = Math.max(1, r.getYLabels());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        if (r.isShowGrid()) {
            paint.setColor(r.getGridColor());
            for (int i = 0; i <= ny; i++) {
                float y = bottom - (bottom - top) * i / ny;
                canvas.drawLine(left, y, right, y, paint);
            }
            for (int i = 0; hasData && i <= nx; i++) {
                float x = left + (right - left) * i / nx;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // Tick labels.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(ls);
        paint.setColor(r.getYLabelsColor());
        paint.setTextAlign(r.getYLabelsAlign());
        float yLabelX = r.getYLabelsAlign() == Paint.Align.RIGHT ? left - ls / 3
                : r.getYLabelsAlign() == Paint.Align.CENTER ? left - ls * 1.7f : left - ls * 3.3f;
        for (int i = 0; i <= ny; i++) {
            double v = minY + (maxY - minY) * i / ny;
            float y = bottom - (bottom - top) * i / ny;
            canvas.drawText(formatNumber(v), yLabelX, y + ls / 3, paint);
        }
        paint.setColor(r.getXLabelsColor());
        paint.setTextAlign(r.getXLabelsAlign());
        for (int i = 0; hasData && i <= nx; i++) {
            long t = (long) (minX + (maxX - minX) * i / nx);
            float x = left + (right - left) * i / nx;
            canvas.drawText(xFormat.format(new Date(t)), x, bottom + ls * 1.2f, paint);
        }

        // Titles.
        paint.setColor(r.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ts);
        if (notEmpty(r.getXTitle())) {
            canvas.drawText(r.getXTitle(), (left + right) / 2,
                    h - ts / 2 - (hasLegend ? ls * 1.5f : 0), paint);
        }
        if (notEmpty(r.getYTitle())) {
            canvas.save();
            canvas.rotate(-90, ts, (top + bottom) / 2);
            canvas.drawText(r.getYTitle(), ts, (top + bottom) / 2, paint);
            canvas.restore();
        }
        if (hasChartTitle) {
            paint.setTextSize(ts * 1.3f);
            canvas.drawText(r.getChartTitle(), w / 2f, ts * 1.5f, paint);
        }

        // Legend: each titled series' colour and title, in a row under the axis.
        float lx = left;
        paint.setTextSize(ls);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; hasLegend && s < dataset.getSeriesCount(); s++) {
            TimeSeries ser = dataset.getSeriesAt(s);
            if (ser == null || !notEmpty(ser.getTitle())) {
                continue;
            }
            float ly = h - ls * 0.5f;
            paint.setColor(s < r.getSeriesRendererCount()
                    ? r.getSeriesRendererAt(s).getColor() : Color.BLACK);
            canvas.drawRect(lx, ly - ls * 0.7f, lx + ls, ly - ls * 0.2f, paint);
            paint.setColor(r.getLabelsColor());
            canvas.drawText(ser.getTitle(), lx + ls * 1.3f, ly, paint);
            lx += ls * 2f + paint.measureText(ser.getTitle());
        }

        // Series lines, clipped to the plot area.
        if (!hasData) {
            return;
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setStrokeWidth(3);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries ser = dataset.getSeriesAt(s);
            if (ser == null || ser.getItemCount() == 0) {
                continue;
            }
            paint.setColor(s < r.getSeriesRendererCount()
                    ? r.getSeriesRendererAt(s).getColor() : Color.BLACK);
            path.reset();
            for (int i = 0; i < ser.getItemCount(); i++) {
                float x = (float) (left + (right - left) * (ser.getX(i) - minX) / (maxX - minX));
                float y = (float) (bottom - (bottom - top) * (ser.getY(i) - minY) / (maxY - minY));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (ser.getItemCount() == 1) {
                    canvas.drawCircle(x, y, 3, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        canvas.restore();
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    private static String formatNumber(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v)
                : String.format(java.util.Locale.US, "%.1f", v);
    }
}
