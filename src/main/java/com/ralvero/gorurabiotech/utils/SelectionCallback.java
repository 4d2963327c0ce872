/*
 * Listener for an item's selection or deselection, giving its id and position.
 */
package com.ralvero.gorurabiotech.utils;

public interface SelectionCallback {
    public void onItemSelected(int id, int clickedPosition);
    public void onItemDeSelected(int id, int clickedPosition);
}
