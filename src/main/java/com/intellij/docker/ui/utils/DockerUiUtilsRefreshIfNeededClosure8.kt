/*
 * Copies a default list model's elements into a set; duplicates collapse and order follows the
 * model.
 */
package com.intellij.docker.ui.utils

import javax.swing.DefaultListModel

internal object DockerUiUtilsRefreshIfNeededClosure8 : (DefaultListModel<*>) -> Set<Any?> {

  override operator fun invoke(it: DefaultListModel<*>): Set<Any?> {
    return it.toArray().map { element -> element as Any }.toSet()
  }

}
