/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, served by no registry reachable
 * here), with only the members the app calls. See charts/Chart.java for what it draws.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private boolean wordWrapEnabled = false;
    private LegendForm form = LegendForm.SQUARE;

    public void setWordWrapEnabled(boolean enabled) { wordWrapEnabled = enabled; }
    public void setForm(LegendForm form) { this.form = form; }
    public LegendForm getForm() { return form; }
}
