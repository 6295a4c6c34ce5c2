/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry reachable
 * here), with only the members the app calls. See charts/Chart.java for what it draws.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle = 0f;

    public void setPosition(XAxisPosition pos) { position = pos; }
    public XAxisPosition getPosition() { return position; }
    public void setLabelRotationAngle(float angle) { labelRotationAngle = angle; }
    public float getLabelRotationAngle() { return labelRotationAngle; }
}
