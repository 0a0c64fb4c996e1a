/*
 * Reads the path filter class held by the dialog's view model each time it is invoked, so it
 * always reflects the latest stored value.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService

internal class DiagramFocusViewOnNodeNeighbourhoodDialogCreateCenterPanelContentPanelClosure1x5(
  private val dialog: DiagramFocusViewOnNodeNeighbourhoodDialog
) : () -> Class<DiagramAlgorithmsService.PathFilter> {
  /**
   * The cast is not checked at runtime; it only retypes the stored class.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Class<DiagramAlgorithmsService.PathFilter> = dialog.myViewModel.myPathFilterClass as Class<DiagramAlgorithmsService.PathFilter>
}
