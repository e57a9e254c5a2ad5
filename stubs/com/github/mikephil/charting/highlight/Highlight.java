// Stand-in for MPAndroidChart's Highlight (the selected point; no touch selection here).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
