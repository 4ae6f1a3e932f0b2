// Stand-in for the achartengine charting library (served by no registry reachable here):
// only the factory method the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    private ChartFactory() {
    }

    /** A line chart of time series; format is the X label date pattern ("" or null = HH:mm). */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        // A null format gives the fixed HH:mm pattern here, whereas achartengine's time chart
        // picks a date or time format from the span of the X values when no format is given.
        return new GraphicalView(context, dataset, renderer, format);
    }
}
