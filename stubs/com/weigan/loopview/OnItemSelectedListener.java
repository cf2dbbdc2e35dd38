// Stand-in for LoopView, written for this project.
package com.weigan.loopview;

/** Told the new index when the wheel's selection changes. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
