/*
 * Stand-in for the MPAndroidChart 2.x chart library, which no registry serves: the members
 * GraphActivity uses, with that version's signatures, kept plain.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend. The stand-in keeps only whether it is shown and draws none.
 */
public class Legend extends ComponentBase {
}
