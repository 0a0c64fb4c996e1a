/*
 * Edits a copy of one list element through a subclass dialog; on confirmation the copy replaces
 * the original in both the list model and a snapshot, from which the delegated ConfigProvider
 * builds the config to apply.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal abstract class AbstractEditElementActionPerformer<T>(
  private val applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
  private val listModel: DefaultListModel<T>,
  private val element: T,
  delegate: ConfigProvider<T>
) : ConfigProvider<T> by delegate {

  protected abstract fun cloneElement(element: T): T
  protected abstract fun showDialogAndGet(element: T): Boolean

  fun performAndRun(block: (T) -> Unit) {
    val modelCopy = listModel.elements().iterator().asSequence().toMutableList()
    val index = listModel.indexOf(element)
    // Editing a clone leaves the original element untouched when the dialog is cancelled.
    val clone = cloneElement(element)
    if (showDialogAndGet(clone)) {
      listModel[index] = clone
      modelCopy[index] = clone
      applyConfig(createConfig(modelCopy.toList())).thenAccept {
        block(clone)
      }
    }
  }
}
