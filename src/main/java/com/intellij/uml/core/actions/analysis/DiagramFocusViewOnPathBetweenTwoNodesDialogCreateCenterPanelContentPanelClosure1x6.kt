/*
 * Writes a given path filter class into the dialog's view model, the same field the getter closure
 * reads.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService

internal class DiagramFocusViewOnPathBetweenTwoNodesDialogCreateCenterPanelContentPanelClosure1x6(private val dialog: DiagramFocusViewOnPathBetweenTwoNodesDialog) : (Class<DiagramAlgorithmsService.PathFilter>) -> Unit {
  override fun invoke(it: Class<DiagramAlgorithmsService.PathFilter>) {
    // Replaces any earlier value.
    dialog.myViewModel.myPathFilterClass = it
  }
}
