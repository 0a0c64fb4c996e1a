/*
 * Checks that a click on the code-author lens of a JavaScript function records a usage event. The
 * test opens a one-function file as a project, wraps its document in a plain editor and finds the
 * registered collector. It notes how many events the collector's group has already logged, then
 * sends a synthetic click through the JavaScript code-vision language context. Only the events
 * logged after that count are inspected.
 */
package com.intellij.lang.javascript.hints

import com.intellij.codeInsight.hints.VcsCodeVisionCurlyBracketLanguageContext
import com.intellij.lang.LanguageExtension
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel

class JSCodeVisionUsageCollectorTest {
  // A click on the author lens of a function is logged by the registered usage collector, with the location's FUS name.
  @Test
  fun `a click on the author lens is logged with its location`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), "function f() {\n}\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val function = PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(file), JSFunction::class.java)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val collector = Registry.extensionList("com.intellij.statistics.counterUsagesCollector").filterIsInstance<JSCodeVisionUsageCollector>().single()
    // Events are counted before the click, so anything logged earlier in the process is dropped
    // and exactly one new event is expected.
    val before = collector.group.loggedEvents.size

    LanguageExtension<VcsCodeVisionCurlyBracketLanguageContext>("com.intellij.vcs.codeVisionLanguageContext")
      .forLanguage(JavascriptLanguage.INSTANCE)
      .handleClick(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), editor, function)

    val event = collector.group.loggedEvents.drop(before).single()
    assertEquals("js.lens", collector.group.id)
    assertEquals("code.author.clicked", event.eventId)
    // The location is read from the event's built data map, and a function declaration is reported
    // as "function".
    assertEquals("function", event.data.build()["location"])
  }
}
