// Stand-in for the achartengine charting library (served by no registry reachable here):
// the point style the app names (no caller applies it to a renderer).
package org.achartengine.chart;

/**
 * Only SQUARE is defined here; the library has more styles.
 */
public enum PointStyle {
    SQUARE
}
