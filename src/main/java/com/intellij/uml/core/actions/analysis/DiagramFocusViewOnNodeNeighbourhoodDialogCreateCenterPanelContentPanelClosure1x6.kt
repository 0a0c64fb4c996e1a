/*
 * Stores the given path filter class into the dialog's view model, pairing with the reader closure
 * over the same field.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService

internal class DiagramFocusViewOnNodeNeighbourhoodDialogCreateCenterPanelContentPanelClosure1x6(
  private val dialog: DiagramFocusViewOnNodeNeighbourhoodDialog
) : (Class<DiagramAlgorithmsService.PathFilter>) -> Unit {
  override fun invoke(it: Class<DiagramAlgorithmsService.PathFilter>) {
    // Overwrites the stored class, so later reads return this value.
    dialog.myViewModel.myPathFilterClass = it
  }
}
