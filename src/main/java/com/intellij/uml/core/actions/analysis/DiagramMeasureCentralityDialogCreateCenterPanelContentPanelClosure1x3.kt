/*
 * Setter closure that writes the given Class into the view model's centrality type without
 * checking it.
 */
package com.intellij.uml.core.actions.analysis

internal class DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x3(
  private val dialog: DiagramMeasureCentralityDialog
) : (Class<*>) -> Unit {
  override fun invoke(type: Class<*>) {
    dialog.myViewModel.centralityType = type
  }
}
