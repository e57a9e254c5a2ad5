// Stand-in for MPAndroidChart's Legend (only enabled/disabled is used).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
