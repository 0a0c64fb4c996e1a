/*
 * Handles a loaded namespace list: fills the namespace model, preselects the namespace that
 * prefixes the image body, and adds the image name to the image model, without that prefix when
 * matched. It then clears the waiting flag and repacks the dialog.
 */
package com.intellij.docker.registry

import com.intellij.docker.view.registry.node.DockerNamespaceNode
import com.intellij.openapi.ui.ComboBox
import java.util.concurrent.atomic.AtomicReference

internal class PushImageDialogCreateCenterPanelOnRegistryChangedClosure1x1(
  private val namespacesComboBox: AtomicReference<ComboBox<Any>?>,
  private val dialog: PushImageDialog
) : (List<DockerNamespaceNode>) -> Nothing? {
  override fun invoke(result: List<DockerNamespaceNode>): Nothing? {
    var namespaceToSelect: Any? = null
    if (result.isEmpty()) {
      // With nothing to choose from, the namespace can be typed instead; get() may hold null if
      // the component was never stored.
      namespacesComboBox.get()?.isEditable = true
    }
    else {
      for (namespaceNode in result) {
        // The namespace the image name starts with is selected, and the image name is offered without it
        if (namespaceToSelect == null && dialog.imageBody.startsWith("${namespaceNode.namespace.name}/")) {
          namespaceToSelect = namespaceNode
          // Example: body "team/app" with namespace "team" adds "app"; later matches are still
          // listed but not selected.
          dialog.myImagesModel.addItem(dialog.imageBody.removePrefix("${namespaceNode.namespace.name}/"))
        }
        dialog.myNamespacesModel.addItem(namespaceNode)
      }
    }
    // Either branch adds exactly one image entry.
    if (namespaceToSelect != null)
      dialog.myNamespacesModel.selectedItem = namespaceToSelect
    else
      dialog.myImagesModel.addItem(dialog.imageBody)

    dialog.myWaitForNamespaces = false
    dialog.pack()
    return null
  }
}
