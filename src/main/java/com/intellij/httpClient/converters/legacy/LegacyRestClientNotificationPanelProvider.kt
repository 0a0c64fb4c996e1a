/*
 * Decides for each opened file whether to attach the legacy-request banner. It reuses the
 * conversion action's detection by wrapping the file in a one-element array. For any other file it
 * returns null, so no banner appears. DumbAware lets it run during indexing.
 */
package com.intellij.httpClient.converters.legacy

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationProvider
import java.util.function.Function
import javax.swing.JComponent

class LegacyRestClientNotificationPanelProvider : EditorNotificationProvider, DumbAware {

  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent>? {
    if (!LegacyRestClientFileToNewAction.Manager.isSingleRestClientRequest(arrayOf(file))) return null

    // A new panel is built for each editor that asks.
    return Function { LegacyRestClientNotificationPanel(file) }
  }
}
