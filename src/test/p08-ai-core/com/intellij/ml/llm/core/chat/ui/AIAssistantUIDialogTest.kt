/*
 * Drops the AI agreement, then opens the internal UI-test dialog and gathers the text of every
 * label and text component in its content panel. Two of those texts must report that the agreement
 * is not accepted and no trial is available.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.ml.llm.core.license.agreement.AiAgreementManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.util.ui.UIUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JLabel
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent

class AIAssistantUIDialogTest {
  @Test
  fun `the internal UI-test dialog shows the licence state behind the check and the agreement not accepted`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Dropping the agreement first makes "Agreement accepted: false" hold whatever state earlier
    // runs left behind.
    AiAgreementManager.getInstance().dropAiAgreement()
    val texts = mutableListOf<String>()
    SwingUtilities.invokeAndWait {
      val dialog = AIAssistantUIDialog(project, "AI Assistant UI Test")
      // contentPanel!! throws if the dialog has no content panel.
      UIUtil.forEachComponentInHierarchy(dialog.contentPanel!!) {
        when (it) {
          is JLabel -> texts.add(it.text)
          is JTextComponent -> texts.add(it.text)
        }
      }
      // The dialog is closed with the cancel exit code, inside the same event-thread block.
      dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
    }
    // Substring matches over all gathered texts; the whole list is the failure message, so a
    // failing run shows what was found.
    assertTrue(texts.any { "Agreement accepted: false" in it }, texts.toString())
    assertTrue(texts.any { "Trial available: false" in it }, texts.toString())
  }
}
