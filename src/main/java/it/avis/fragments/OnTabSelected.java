/*
 * Callback a screen implements to react when its tab is selected.
 */
package it.avis.fragments;

public interface OnTabSelected {
    public void onSelectedTab();
}
