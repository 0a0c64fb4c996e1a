/*
 * Writes an enum with two uninitialized members and one initialized member, then collects hints
 * from the registered TypeScriptDeclarativeEnumValuesInlayProvider through a hand-made sink. After
 * that it runs the registered add-value action with the payloads of the last hint. The sink
 * renders each hint's text by running its builder against a PresentationTreeBuilder that only
 * appends text, and it records the inline offset next to that text. The action reads the project,
 * the provider id and the payloads from a data context, so the collected payloads are the only
 * link between collection and editing.
 */
package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.InlayPayload
import com.intellij.codeInsight.hints.declarative.InlayPosition
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptDeclarativeEnumValuesInlayProviderTest {
  // The registered enum provider's collector puts " = 1" after B (no initializer, counted on from A) and
  // nothing after C (its own initializer); the registered action, run from that hint, writes the value into the code.
  @Test
  fun `enum member without initializer shows its value and the action writes it`(@TempDir folder: Path) {
    val text = "enum E {A, B, C = 5}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val provider = ExtensionPointName<InlayHintsProvider>("com.intellij.codeInsight.declarativeInlayProvider").extensionList
      .filterIsInstance<TypeScriptDeclarativeEnumValuesInlayProvider>().single()
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val collector = provider.createCollector(psiFile, editor) as SharedBypassCollector
    val hints = mutableListOf<Pair<Int, String>>()
    // Overwritten on each presentation. After collection it holds the payloads of the last hint
    // given, which is B's, because C gets no hint.
    var lastPayloads: List<InlayPayload>? = null
    val sink = object : InlayTreeSink {
      override fun addPresentation(position: InlayPosition, payloads: List<InlayPayload>?, tooltip: String?, hasBackground: Boolean,
                                   builder: PresentationTreeBuilder.() -> Unit) {
        val shown = StringBuilder()
        object : PresentationTreeBuilder {
          override fun text(text: String) {
            shown.append(text)
          }
        }.builder()
        // Only inline positions are expected here; any other position type fails the cast.
        hints.add((position as InlineInlayPosition).offset to shown.toString())
        lastPayloads = payloads
      }
    }
    PsiTreeUtil.findChildrenOfType(psiFile, TypeScriptEnumField::class.java).forEach { collector.collectFromElement(it, sink) }
    // Offsets traced on the text: the first comma is at 9, right after A, which gets " = 0". The
    // string ", C" starts at 12, right after B, which gets " = 1".
    assertEquals(listOf(text.indexOf(",") to " = 0", text.indexOf(", C") to " = 1"), hints)

    // The payloads are turned into a name-to-payload map, which is the form the INLAY_PAYLOADS key
    // is given here.
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project)
      .add(InlayHintsProvider.PROVIDER_ID, TypeScriptDeclarativeEnumValuesInlayProvider.PROVIDER_ID)
      .add(InlayHintsProvider.INLAY_PAYLOADS, lastPayloads!!.associate { it.payloadName to it.payload }).build()
    ActionManager.getInstance().getAction("TypeScriptAddEnumTextInlayAction")
      .actionPerformed(AnActionEvent.createFromDataContext("test", null, context))
    assertEquals("enum E {A, B = 1, C = 5}\n", psiFile.text)
  }
}
