// Stand-in for the achartengine charting library (served by no registry reachable here):
// the chart-wide drawing settings the app sets, with getters for the view.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, this class does not extend DefaultRenderer, and it keeps a single Y scale
 * instead of one setting per scale.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private String chartTitle = "", xTitle = "", yTitle = "";
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
    private double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    private int xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int marginsColor = Color.TRANSPARENT;
    private float labelsTextSize = 10, axisTitleTextSize = 12;
    private boolean zoomButtonsVisible, showGrid, inScroll, applyBackgroundColor;
    private int xLabels = 5, yLabels = 5;

    public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
    public int getSeriesRendererCount() { return seriesRenderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }

    public void setChartTitle(String t) { chartTitle = t; }
    public String getChartTitle() { return chartTitle; }
    public void setXTitle(String t) { xTitle = t; }
    public String getXTitle() { return xTitle; }
    public void setYTitle(String t) { yTitle = t; }
    public String getYTitle() { return yTitle; }

    public void setXLabelsAlign(Paint.Align a) { xLabelsAlign = a; }
    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
    public void setYLabelsAlign(Paint.Align a) { yLabelsAlign = a; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }

    public void setYAxisMin(double v) { yAxisMin = v; }
    public double getYAxisMin() { return yAxisMin; }
    public boolean isMinYSet() { return !Double.isNaN(yAxisMin); }
    public void setYAxisMax(double v) { yAxisMax = v; }
    public double getYAxisMax() { return yAxisMax; }
    public boolean isMaxYSet() { return !Double.isNaN(yAxisMax); }

    public void setXLabelsColor(int c) { xLabelsColor = c; }
    public int getXLabelsColor() { return xLabelsColor; }
    /** Only one Y scale is drawn, so the scale index is not kept. */
    public void setYLabelsColor(int scale, int c) { yLabelsColor = c; }
    public int getYLabelsColor() { return yLabelsColor; }
    public void setAxesColor(int c) { axesColor = c; }
    public int getAxesColor() { return axesColor; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public int getLabelsColor() { return labelsColor; }
    public void setGridColor(int c) { gridColor = c; }
    public int getGridColor() { return gridColor; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public int getMarginsColor() { return marginsColor; }

    public void setLabelsTextSize(float s) { labelsTextSize = s; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setAxisTitleTextSize(float s) { axisTitleTextSize = s; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }

    public void setZoomButtonsVisible(boolean b) { zoomButtonsVisible = b; }
    public boolean isZoomButtonsVisible() { return zoomButtonsVisible; }
    public void setShowGrid(boolean b) { showGrid = b; }
    public boolean isShowGrid() { return showGrid; }
    public void setInScroll(boolean b) { inScroll = b; }
    public boolean isInScroll() { return inScroll; }
    public void setApplyBackgroundColor(boolean b) { applyBackgroundColor = b; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }

    public void setXLabels(int n) { xLabels = n; }
    public int getXLabels() { return xLabels; }
    public void setYLabels(int n) { yLabels = n; }
    public int getYLabels() { return yLabels; }
}
