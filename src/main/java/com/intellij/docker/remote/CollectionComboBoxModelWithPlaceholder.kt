package com.intellij.docker.remote

import com.intellij.ui.CollectionComboBoxModel

/**
 * The items after a placeholder entry that stands for "none chosen" (first in the list, index 0).
 */
class CollectionComboBoxModelWithPlaceholder(items: List<String>, selection: String?, placeholder: String)
  : CollectionComboBoxModel<String>(listOf(placeholder) + items, selection)
