// Stand-in for the achartengine charting library (served by no registry reachable here):
// a titled list of (date, value) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Unlike the library, this class does not extend XYSeries.
 */
public class TimeSeries {
    private String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public TimeSeries(String title) {
        this.title = title;
    }

    public synchronized void add(Date x, double y) {
        points.add(new double[] { x.getTime(), y });
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    /** The X value of point index, as epoch milliseconds. */
    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
