package com.intellij.docker.runtimes

import com.intellij.execution.services.ServiceViewItemState
import com.intellij.navigation.ItemPresentation

/**
 * Something shown as a node of the Services view: how its node looks in the given state.
 */
interface Presentable {
  fun getNodePresentation(state: ServiceViewItemState): ItemPresentation
}
