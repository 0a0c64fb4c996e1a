/*
 * Snapshots a sorted list model's items into a set, dropping duplicate elements.
 */
package com.intellij.docker.ui.utils

import com.intellij.ui.SortedListModel

internal object DockerUiUtilsRefreshIfNeededClosure5 : (SortedListModel<*>) -> Set<Any?> {

  override operator fun invoke(it: SortedListModel<*>): Set<Any?> {
    return it.items.toSet()
  }

}
