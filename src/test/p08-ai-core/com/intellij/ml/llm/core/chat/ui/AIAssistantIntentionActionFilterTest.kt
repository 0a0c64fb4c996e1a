/*
 * Looks up AIAssistantIntentionActionFilter among the registered intentionActionFilter extensions
 * and asks it about one intention in three places. The places are the PSI file behind a chat
 * snippet viewer, a real project file, and no file at all. All three calls run in one
 * invokeAndWait on the event thread. The results are collected in call order and compared
 * afterwards: only the snippet's file is rejected.
 */
package com.intellij.ml.llm.core.chat.ui

import com.intellij.codeInsight.daemon.impl.IntentionActionFilter
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.ml.llm.core.chat.ui.codeSnippet.createStrippedCodeViewer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

class AIAssistantIntentionActionFilterTest {
  /**
   * Only the text is given; the same object is passed to the filter in all three calls.
   */
  private val intention = object : IntentionAction {
    override fun getText(): String = "Some intention"
  }

  @Test
  fun `intentions are hidden in the code a chat snippet shows and kept in project files`(@TempDir folder: Path) {
    // The file is written before the launch, so it is already on disk when the project opens on
    // the folder.
    val projectFile = Files.writeString(folder.resolve("a.txt"), "val x = 1")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // single fails the test if no registered filter, or more than one, is an
    // AIAssistantIntentionActionFilter.
    val filter = ExtensionPointName<IntentionActionFilter>("com.intellij.daemon.intentionActionFilter").extensionList
      .single { it is AIAssistantIntentionActionFilter }
    // Parent of the snippet viewer; it is disposed at the end of the same event-thread block.
    val disposable = Disposer.newDisposable()
    val accepted = mutableListOf<Boolean>()
    // The viewer is created and PSI is looked up on the event thread; results go into a list
    // because the assertion runs outside the block.
    SwingUtilities.invokeAndWait {
      val snippet = createStrippedCodeViewer(project, PropertyGraph().property("val x = 1"), disposable, PlainTextLanguage.INSTANCE)
      accepted.add(filter.accept(intention, PsiDocumentManager.getInstance(project).getPsiFile(snippet.editor.document)))
      val file = LocalFileSystem.getInstance().findFileByNioFile(projectFile)!!
      accepted.add(filter.accept(intention, PsiManager.getInstance(project).findFile(file)))
      // A null file is accepted too.
      accepted.add(filter.accept(intention, null))
      Disposer.dispose(disposable)
    }
    // The order matches the calls: snippet file, project file, null.
    assertEquals(listOf(false, true, true), accepted)
  }
}
