package com.intellij.docker.view.details

import org.jetbrains.annotations.Nls
import javax.swing.BorderFactory
import javax.swing.JPanel

/**
 * A titled block of the details view showing facts about a runtime.
 */
abstract class DockerRuntimeEditorBase(@Nls val title: String) {
  /**
   * Prepares the editor's panel before its content is added: the title is shown in its border.
   */
  protected open fun initControls(panel: JPanel) {
    panel.border = BorderFactory.createTitledBorder(title)
  }
}
