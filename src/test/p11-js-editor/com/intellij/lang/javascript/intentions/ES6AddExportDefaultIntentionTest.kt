/*
 * Exercises the registered export-default intention on real files. Each test writes .js or .ts
 * sources into a temporary folder, opens the folder as a project, puts a PlainEditor caret at a
 * chosen offset, asks isAvailable, then calls invoke and compares the resulting text. Availability
 * depends on where the caret sits and on what the module already exports. invoke rewrites a
 * function or class declaration in place, and after a variable it adds a separate statement.
 */
package com.intellij.lang.javascript.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ES6AddExportDefaultIntentionTest {
  // The registered intention is offered on a top-level function's name (not inside its body, nor in a module
  // that has a default export already) and makes the function the module's default export.
  @Test
  fun `add export default turns a top-level function into the default export`(@TempDir folder: Path) {
    val text = "function foo() {\n  bar();\n}\n"
    val exported = "export default function foo() {\n  bar();\n}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    // b.ts ends with a default export, so a caret in its first function must not be offered the
    // intention.
    val other = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("b.ts"), "function baz() {}\n$exported"))!!
    // The files are written before the folder is launched as a project, so they belong to it when
    // PSI is resolved.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<ES6AddExportDefaultIntention>().single()
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    val otherEditor = PlainEditor(FileDocumentManager.getInstance().getDocument(other)!!, project, other, false)

    // Caret on bar, inside the body, where the intention must be refused.
    editor.caretModel.moveToOffset(text.indexOf("bar"))
    val inBody = intention.isAvailable(project, editor, psiFile)
    // Offset 1 lies in the keyword of baz's declaration, a top-level function, so only the
    // existing default export can make the intention unavailable there.
    otherEditor.caretModel.moveToOffset(1)
    val alreadyExported = intention.isAvailable(project, otherEditor, PsiManager.getInstance(project).findFile(other)!!)
    editor.caretModel.moveToOffset(text.indexOf("foo"))
    // Order of the answers: in the body, in the already-exporting module, on the name.
    assertEquals(listOf(false, false, true), listOf(inBody, alreadyExported, intention.isAvailable(project, editor, psiFile)))

    intention.invoke(project, editor, psiFile)
    // After invoke, the PSI text itself, not only the document, must show the new modifiers.
    assertEquals(exported, psiFile.text)
  }

  @Test
  fun `a JavaScript class becomes the default export, an exported declaration is not offered it`(@TempDir folder: Path) {
    // mapOf keeps insertion order, so the availability list below follows stove, bake, kiln.
    val texts = mapOf("stove.js" to "class Stove {}\n", "bake.js" to "export function bake() {}\n", "kiln.ts" to "export class Kiln {}\n")
    texts.forEach { (name, text) -> Files.writeString(folder.resolve(name), text) }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.filterIsInstance<ES6AddExportDefaultIntention>().single()
    val files = texts.keys.associateWith { PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(it))!!)!! }
    val editors = files.mapValues { (name, file) ->
      PlainEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project, file.virtualFile, false)
        .also { it.caretModel.moveToOffset(file.text.indexOf(name.substringBefore('.'), ignoreCase = true)) }
    }

    // Only the plain class is offered. The exported function and the exported TypeScript class are
    // not.
    assertEquals(listOf(true, false, false), texts.keys.map { intention.isAvailable(project, editors[it]!!, files[it]!!) })
    intention.invoke(project, editors["stove.js"]!!, files["stove.js"]!!)
    assertEquals("export default class Stove {}\n", editors["stove.js"]!!.document.text)
  }

  @Test
  fun `a top-level variable is exported default after its declaration`(@TempDir folder: Path) {
    val texts = mapOf("cool.js" to "const cool = 1\n", "pot.ts" to "const Pot = class {}\n")
    texts.forEach { (name, text) -> Files.writeString(folder.resolve(name), text) }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.filterIsInstance<ES6AddExportDefaultIntention>().single()
    val results = texts.map { (name, text) ->
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
      val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project, file.virtualFile, false)
      // For pot.ts the case-insensitive search finds Pot at offset 6, the variable's name, not the
      // class keyword.
      editor.caretModel.moveToOffset(text.indexOf(name.substringBefore('.'), ignoreCase = true))
      intention.invoke(project, editor, file)
      editor.document.text
    }
    // A variable is not prefixed: its declaration stays and an export default statement naming it
    // follows, ending in a semicolon.
    assertEquals(listOf("const cool = 1\nexport default cool;\n", "const Pot = class {}\nexport default Pot;\n"), results)
  }

  // the doc comment of the function stays above it
  @Test
  fun `a documented function keeps its doc comment`(@TempDir folder: Path) {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), "/** Docs. */\nfunction foo() {}\n"))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val intention: IntentionAction = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.filterIsInstance<ES6AddExportDefaultIntention>().single()
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
    editor.caretModel.moveToOffset(editor.document.text.indexOf("foo"))
    intention.invoke(project, editor, PsiManager.getInstance(project).findFile(file)!!)
    val text = editor.document.text
    // Whitespace is collapsed before the check, so it holds whatever line breaks or indentation
    // the rewrite leaves between the doc comment and the declaration. The text is also passed as
    // the failure message.
    assertTrue(text.startsWith("/** Docs. */") && text.replace(Regex("\\s+"), " ").contains("export default function foo() {}"), text)
  }
}
