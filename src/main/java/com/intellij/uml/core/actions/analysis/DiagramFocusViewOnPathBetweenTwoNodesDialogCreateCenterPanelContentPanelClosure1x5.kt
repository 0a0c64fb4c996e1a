/*
 * Returns the path filter class currently held by the dialog's view model, typed as a PathFilter
 * class.
 */
package com.intellij.uml.core.actions.analysis

import com.intellij.diagram.util.DiagramAlgorithmsService

internal class DiagramFocusViewOnPathBetweenTwoNodesDialogCreateCenterPanelContentPanelClosure1x5(private val dialog: DiagramFocusViewOnPathBetweenTwoNodesDialog) : () -> Class<DiagramAlgorithmsService.PathFilter> {
  /**
   * The cast is unchecked because the type argument is erased at runtime.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Class<DiagramAlgorithmsService.PathFilter>
    = dialog.myViewModel.myPathFilterClass as Class<DiagramAlgorithmsService.PathFilter>
}
