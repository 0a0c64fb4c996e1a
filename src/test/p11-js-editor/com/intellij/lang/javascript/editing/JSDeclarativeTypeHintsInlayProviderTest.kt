/*
 * Runs the registered declarative type-hints collector over every element of a JavaScript file and
 * records each hint as its inline offset and the text it renders. A stub sink evaluates each
 * presentation builder against a builder that only appends text, so only the plain text of each
 * hint is compared. Hints are recorded in the order the elements are visited.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.InlayPayload
import com.intellij.codeInsight.hints.declarative.InlayPosition
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSDeclarativeTypeHintsInlayProviderTest {
  // The registered type-hints provider puts a variable's inferred type after its name, widened from the literal
  // it is set to (also through another variable set to it); a parameter and a function whose types are unknown get none.
  @Test
  fun `inferred types of variables are hinted`(@TempDir folder: Path) {
    val text = "var size = 5;\nvar label = \"p\";\nvar before = size;\nfunction name(a) {}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The exact class check leaves out subclasses of the provider that are registered as well.
    val provider = ExtensionPointName<InlayHintsProvider>("com.intellij.codeInsight.declarativeInlayProvider").extensionList
      .filterIsInstance<JSDeclarativeTypeHintsInlayProvider>().single { it.javaClass == JSDeclarativeTypeHintsInlayProvider::class.java }
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    // The cast throws if the provider builds any other kind of collector.
    val collector = provider.createCollector(psiFile, editor) as SharedBypassCollector
    val hints = mutableListOf<Pair<Int, String>>()
    val sink = object : InlayTreeSink {
      override fun addPresentation(position: InlayPosition, payloads: List<InlayPayload>?, tooltip: String?, hasBackground: Boolean,
                                   builder: PresentationTreeBuilder.() -> Unit) {
        val shown = StringBuilder()
        // Only text is overridden, so each text piece of the hint is appended in order and nothing
        // else is recorded.
        object : PresentationTreeBuilder {
          override fun text(text: String) {
            shown.append(text)
          }
        }.builder()
        // Each hint must have an inline position, or the cast throws.
        hints.add((position as InlineInlayPosition).offset to shown.toString())
      }
    }
    // findChildrenOfType with PsiElement yields every element in the file, so the collector sees
    // each node in tree order.
    PsiTreeUtil.findChildrenOfType(psiFile, PsiElement::class.java).forEach { collector.collectFromElement(it, sink) }
    // Each hint sits right after the variable's name, where " = " begins. before gets number
    // through size, and function name(a) gets no hint.
    assertEquals(listOf(text.indexOf(" = 5") to ": number", text.indexOf(" = \"p\"") to ": string", text.indexOf(" = size") to ": number"), hints)
  }
}
