// Stand-in for the achartengine charting library (served by no registry reachable here):
// the per-series drawing settings (only the line colour is used by the app).
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Keeps only the colour setting.
 */
public class XYSeriesRenderer {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
