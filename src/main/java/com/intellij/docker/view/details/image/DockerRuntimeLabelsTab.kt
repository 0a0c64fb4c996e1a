/*
 * Shows a runtime's labels as a key/value table inside a details tab. The labels come from a
 * function supplied by the caller, which is applied to the runtime whenever the component is
 * built. A null result is shown as an empty table.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.view.details.DockerDetailsTab
import com.intellij.docker.view.details.DockerPropertiesRuntimeEditorBase
import com.intellij.docker.view.details.DockerTabManager

import java.util.function.Supplier

import javax.swing.JComponent

class DockerRuntimeLabelsTab<R : DockerRuntime>(tabManager: DockerTabManager,
                                                runtime: R,
                                                override val isClosable: Boolean = false,
                                                private val labelsProducer: (R) -> Map<String, String>?) : DockerDetailsTab<R>(tabManager, runtime, null) {
  override val withBorder: Boolean = true
  override val title: Supplier<String> = DockerBundle.messagePointer("DockerRuntimeLabelsTab.tab.title")
  override fun createComponent(): JComponent {
    // Builds a new editor on every call, so the labels are read from the runtime again instead of
    // being kept.
    return LabelsTableEditor(labelsProducer(runtime) ?: emptyMap()).component
  }

  override fun dispose() {}

  private class LabelsTableEditor(labels: Map<String, String>) : DockerPropertiesRuntimeEditorBase(DockerBundle.message("DockerRuntimeLabelsTab.tab.title")) {
    init {
      // Each map entry becomes one row, added in the map's iteration order.
      labels.forEach {
        addRow(it.key, it.value);
      }
    }
  }
}
