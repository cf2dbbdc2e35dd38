/*
 * Adapts a plain Kotlin function to the navigation bar's item-selected listener interface, so a
 * lambda or method reference can be registered where that interface is required.
 */
package com.seltafen.fitness.ui.home

import android.view.MenuItem
import com.google.android.material.navigation.NavigationBarView

internal class HomeBottomNavigationListener(
    private val function: (MenuItem) -> Boolean,
) : NavigationBarView.OnItemSelectedListener {
    /**
     * Passes the wrapped function's result straight through. Returning true tells the navigation
     * bar to show the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem) = function(item)
}
