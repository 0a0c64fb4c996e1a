/*
 * Function object that stores the chosen class as the dialog view model's clustering type.
 */
package com.intellij.uml.core.actions.analysis

internal class DiagramAutoClusteringDialogCreateCenterPanelContentPanelClosure1x3(private val dialog: DiagramAutoClusteringDialog) :
  (Class<*>) -> Unit {
  override fun invoke(it: Class<*>) {
    dialog.myViewModel.clusteringType = it
  }
}
