package com.intellij.docker.view.details.container

import com.intellij.docker.agent.settings.DockerAgentContainerConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.ui.MessageDialogBuilder
import java.util.concurrent.CompletableFuture
import javax.swing.DefaultListModel

/**
 * [RemoveElementActionPerformer] wraps any [ConfigProvider] and allows to remove an element from
 * config data. After the user confirms, it removes [itemToRemove] from the [listModel], passes the
 * remaining elements to [createConfig] and executes [applyConfig] function that will recreate the
 * container with the new configuration, then runs the given block.
 */
internal class RemoveElementActionPerformer<T>(
  private val applyConfig: (config: DockerAgentContainerConfig) -> CompletableFuture<Unit>,
  private val listModel: DefaultListModel<T>,
  private val itemToRemove: T,
  delegate: ConfigProvider<T>
) : ConfigProvider<T> by delegate {
  fun performAndRun(block: () -> Unit) {
    // The snapshot is taken before the dialog, so the config is built from the list as it stood
    // when the action started.
    val modelCopy: MutableList<T> = listModel.elements().asSequence().toMutableList()
    val builder = MessageDialogBuilder.yesNo(
      DockerBundle.message("DockerContainerDashboardTab.confirm.deletion.title"),
      DockerBundle.message("DockerContainerDashboardTab.confirm.deletion.message")
    ).yesText(DockerBundle.message("DockerContainerDashboardTab.recreate.container"))

    if (builder.guessWindowAndAsk()) {
      // The model is updated before the container is recreated, and it is not restored if
      // applyConfig fails.
      listModel.removeElement(itemToRemove)
      // Subtracting a single item removes only its first occurrence, matching removeElement on the
      // model above.
      applyConfig(createConfig(modelCopy - itemToRemove))
        .thenAccept { block() }
    }
  }
}
