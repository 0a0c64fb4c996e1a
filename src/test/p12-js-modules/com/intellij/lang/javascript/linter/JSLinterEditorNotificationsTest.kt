/*
 * Checks JSLinterEditorNotifications through its registered EditorNotificationProvider, using one
 * editor created for a LightVirtualFile. setNotification stores a JSLinterFileLevelAnnotation
 * under the Stylelint inspection class for that file. The provider then builds a banner whose
 * panel shows the annotation's text and a link that runs its IntentionAction. After
 * clearNotification, no banner is built.
 */
package com.intellij.lang.javascript.linter

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.css.linter.stylelint.StylelintInspection
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JPanel

/** A linter's file-level problem is a banner over the editors of that file until the linter clears it. */
class JSLinterEditorNotificationsTest {
  @Test
  fun `the banner shows the file's problem with its fix, and no banner for other files or once cleared`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single fails unless exactly one registered provider is JSLinterEditorNotifications'
    // NotificationProvider.
    val provider = ExtensionPointName.create<EditorNotificationProvider>("com.intellij.editorNotificationProvider")
      .extensionList.single { it is JSLinterEditorNotifications.NotificationProvider }
    val file = LightVirtualFile("a.css", "a {}")
    val other = LightVirtualFile("b.css", "b {}")
    val editor = TextEditorProvider.getInstance().createEditor(project, file)
    // collectNotificationData returns a function of the editor even when nothing is stored, as the
    // first assert needs. Applying that function gives null when there is no banner.
    fun banner(forFile: LightVirtualFile) = provider.collectNotificationData(project, forFile)!!.apply(editor) as JPanel?
    assertNull(banner(file))

    // Counts calls to invoke, to show that clicking the link reaches the IntentionAction.
    var fixed = 0
    val fix = object : IntentionAction {
      override fun getText() = "Show details"
      override fun invoke(project: Project, editor: Editor?, file: PsiFile?) { fixed++ }
    }
    JSLinterEditorNotifications.setNotification(project, StylelintInspection::class.java, file,
                                                JSLinterFileLevelAnnotation("Please specify stylelint package", fix))
    // The banner is a JPanel wrapping exactly one EditorNotificationPanel.
    val panel = banner(file)!!.components.single() as EditorNotificationPanel
    assertEquals("Please specify stylelint package", panel.text)
    // The panel has a single link, and one click runs the fix once.
    panel.actionLinks.single().doClick()
    assertEquals(1, fixed)
    // Notifications are kept per file, so b.css gets no banner.
    assertNull(banner(other))

    JSLinterEditorNotifications.clearNotification(project, StylelintInspection::class.java, file)
    assertNull(banner(file))
  }
}
