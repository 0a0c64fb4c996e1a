/*
 * Shows a dialog for a new element, appends it to the list model and applies a config that the
 * delegated ConfigProvider builds from the full list.
 */
package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.openapi.ui.asSequence
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

internal abstract class AbstractAddElementActionPerformer<T>(
  private val applyConfig: (DockerAgentContainerConfig) -> CompletableFuture<Unit>,
  private val listModel: DefaultListModel<T>,
  delegate: ConfigProvider<T>
) : ConfigProvider<T> by delegate {

  protected abstract fun showDialogAndGetResult(): T?

  fun performAndRun(block: (T) -> Unit) {
    val result = showDialogAndGetResult()
    // The snapshot is taken before addElement, so modelCopy + result holds the new element once;
    // block runs only after the applyConfig future completes.
    val modelCopy = listModel.asSequence().toMutableList()
    if (result != null) {
      listModel.addElement(result)
      applyConfig(createConfig(modelCopy + result)).thenAccept { block(result) }
    }
  }
}
