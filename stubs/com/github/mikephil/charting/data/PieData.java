/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry reachable
 * here), with only the members the app calls. See charts/Chart.java for what it draws.
 */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() { return mDataSets.get(0); }

    /** The sum of the y values of all entries of the data set. */
    public float getYValueSum() {
        float sum = 0f;
        PieDataSet set = getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }
}
