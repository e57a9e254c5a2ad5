// Stand-in for MPAndroidChart's LineData: the data sets of a line chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private List<LineDataSet> mDataSets = new ArrayList<LineDataSet>();

    public void addDataSet(LineDataSet d) {
        mDataSets.add(d);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * An index out of range throws here, where MPAndroidChart returns null.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }
}
