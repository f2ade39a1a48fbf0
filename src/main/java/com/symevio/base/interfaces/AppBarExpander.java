/*
 * Contract for components that can expand or collapse an app bar when asked.
 */
package com.symevio.base.interfaces;

public interface AppBarExpander {
    void expandAppBar();

    void collapseAppBar();
}
