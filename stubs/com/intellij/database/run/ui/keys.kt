// Stand-in for the data-grid plug-in's grid keys: the maximized value editor of a grid.
package com.intellij.database.run.ui

import com.intellij.openapi.util.Key

val EDIT_MAXIMIZED_GRID_KEY: Key<EditMaximizedView> = Key.create("EDIT_MAXIMIZED_GRID_KEY")
