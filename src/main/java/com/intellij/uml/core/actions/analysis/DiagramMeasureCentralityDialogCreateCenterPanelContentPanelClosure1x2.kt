/*
 * Getter closure that returns the view model's currently chosen centrality type as a Class.
 */
package com.intellij.uml.core.actions.analysis

internal class DiagramMeasureCentralityDialogCreateCenterPanelContentPanelClosure1x2(
  private val dialog: DiagramMeasureCentralityDialog
) : () -> Class<*> {
  override fun invoke(): Class<*> = dialog.myViewModel.centralityType
}
