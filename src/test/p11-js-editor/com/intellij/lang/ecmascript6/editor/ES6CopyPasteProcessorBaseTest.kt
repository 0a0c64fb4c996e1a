/*
 * Tests the copy-paste post-processor registered for ES6 modules: copying collects the names the
 * code imports and their files, and pasting that data into another module adds imports for them.
 * Each test writes modules into a temporary folder and takes the project from Launcher.run. It
 * picks the single ES6CopyPasteProcessorBase on the post-processor extension point and collects
 * transferable data through an editor on the source file. It then inserts the copied text into a
 * target editor, commits the document and runs processTransferableData on the pasted range. The
 * last test calls the static context check directly.
 */
package com.intellij.lang.ecmascript6.editor

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ES6CopyPasteProcessorBaseTest {
  /**
   * Opens an editor on the document of the given file; offsets and text are read through it, and
   * pastes are written into it.
   */
  private fun editor(project: Project, path: Path) =
    EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!, project)

  // Copy with imports: the registered processor keeps the imported names of the copied code (not those declared in it) and,
  // pasted into another module, imports them from their file; pasted into a comment, nothing is imported
  @Test
  fun `code copied from a module brings its imports along`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("lib.js"), "export function f() {}\nexport function c() {}\n")
    val a = Files.writeString(folder.resolve("a.js"), "import {f, c} from \"./lib\";\nfunction h() {}\nf(c); h();\n")
    val b = Files.writeString(folder.resolve("b.js"), "export function g() {}\n// note\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    @Suppress("UNCHECKED_CAST")
    val processor = ExtensionPointName<CopyPastePostProcessor<TextBlockTransferableData>>("com.intellij.copyPastePostProcessor").extensionList
      .single { it is ES6CopyPasteProcessorBase }

    val source = editor(project, a)
    val sourceFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(a)!!)!!
    // The copied range runs from "f(c)" to the end of a.js, so it uses f and c from the import and
    // h, which a.js declares itself.
    val start = source.document.text.indexOf("f(c)")
    val copied = processor.collectTransferableData(sourceFile, source, intArrayOf(start), intArrayOf(source.document.textLength))
    // One ES6ReferencesData is expected, mapping only f and c to the absolute path of lib.js; h is
    // left out because it is declared in the copied file, not imported.
    assertEquals(listOf(mapOf("f" to folder.resolve("lib.js").toString(), "c" to folder.resolve("lib.js").toString())),
                 copied.map { (it as ES6CopyPasteProcessorBase.ES6ReferencesData).references })

    val target = editor(project, b)
    // Inserts "f(c);" inside a write command and commits so the PSI sees it. It then hands the
    // processor the five-character range marker over the insert, with the caret after it. The
    // second commit lets the next paste start from up-to-date PSI.
    fun paste(offset: Int) {
      WriteCommandAction.runWriteCommandAction(project, null, null, { target.document.insertString(offset, "f(c);") })
      PsiDocumentManager.getInstance(project).commitDocument(target.document)
      processor.processTransferableData(project, target, target.document.createRangeMarker(offset, offset + 5), offset + 5, Ref(false), copied)
      PsiDocumentManager.getInstance(project).commitDocument(target.document)
    }
    // This paste lands inside the line comment "// note", and the document keeps exactly the
    // inserted text with no import added.
    paste(target.document.text.indexOf("note"))
    assertEquals("export function g() {}\n// f(c);note\n", target.document.text)
    // The second paste goes at the end of b.js, in code; each name gets its own import statement
    // from "./lib", the path relative to b.js in the same folder.
    paste(target.document.textLength)
    val text = target.document.text
    assertTrue(text.contains("import {f} from \"./lib\";") && text.contains("import {c} from \"./lib\";"), text)
    // The earlier comment paste stays and the new call ends the file, so the imports are placed
    // ahead of the pasted call, not after it.
    assertTrue(text.endsWith("// f(c);note\nf(c);"), text)
  }

  // The exported constants and JS class the copied code uses are imported too, a non-exported local constant is not
  @Test
  fun `code pasted into another folder imports the constants and classes it uses`(@TempDir folder: Path) {
    Files.createDirectories(folder.resolve("lib"))
    Files.createDirectories(folder.resolve("app"))
    Files.writeString(folder.resolve("lib/meter.js"), "export const FACTOR = 3;\nexport class Gauge {}\nexport function scale(x) { return x; }\n")
    // a.js imports FACTOR, Gauge and scale from lib/meter and declares LOCAL itself; the copy
    // starts at "scale(" and covers a call that uses all four.
    val a = Files.writeString(folder.resolve("a.js"), "import {FACTOR, Gauge, scale} from \"./lib/meter\";\nconst LOCAL = 4;\nscale(FACTOR * LOCAL, new Gauge());\n")
    val b = Files.writeString(folder.resolve("app/b.js"), "export function g() {}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    @Suppress("UNCHECKED_CAST")
    val processor = ExtensionPointName<CopyPastePostProcessor<TextBlockTransferableData>>("com.intellij.copyPastePostProcessor").extensionList
      .single { it is ES6CopyPasteProcessorBase }
    val source = editor(project, a)
    val start = source.document.text.indexOf("scale(")
    val copied = processor.collectTransferableData(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(a)!!)!!,
                                                   source, intArrayOf(start), intArrayOf(source.document.textLength))
    val target = editor(project, b)
    // The inserted text is the copied range itself, so the range marker given to the processor
    // covers exactly the pasted call.
    val pasted = source.document.text.substring(start)
    val offset = target.document.textLength
    WriteCommandAction.runWriteCommandAction(project, null, null, { target.document.insertString(offset, pasted) })
    PsiDocumentManager.getInstance(project).commitDocument(target.document)
    processor.processTransferableData(project, target, target.document.createRangeMarker(offset, offset + pasted.length), offset + pasted.length, Ref(false), copied)
    // One import per name comes first, in the order scale, FACTOR, Gauge. The module path becomes
    // "../lib/meter" because b.js sits in app, one folder below a.js. LOCAL gets no import.
    assertEquals("import {scale} from \"../lib/meter\";\nimport {FACTOR} from \"../lib/meter\";\nimport {Gauge} from \"../lib/meter\";\n" +
                 "export function g() {}\nscale(FACTOR * LOCAL, new Gauge());\n", target.document.text)
  }

  // The exported enum and namespace the copied code uses are imported too, a non-exported enum is not
  @Test
  fun `code pasted into another module imports the enums and namespaces it uses`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("kind.ts"), "export enum Kind { Big }\nexport namespace Geo { export const R = 1; }\n")
    // In these TypeScript modules, Kind and Geo come from kind.ts while Local is declared in a.ts;
    // b.ts is empty, so the paste goes at offset 0.
    val a = Files.writeString(folder.resolve("a.ts"), "import {Kind, Geo} from \"./kind\";\nenum Local { A }\nlet n = Kind.Big + Geo.R + Local.A;\n")
    val b = Files.writeString(folder.resolve("b.ts"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    @Suppress("UNCHECKED_CAST")
    val processor = ExtensionPointName<CopyPastePostProcessor<TextBlockTransferableData>>("com.intellij.copyPastePostProcessor").extensionList
      .single { it is ES6CopyPasteProcessorBase }
    val source = editor(project, a)
    val start = source.document.text.indexOf("let")
    val copied = processor.collectTransferableData(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(a)!!)!!,
                                                   source, intArrayOf(start), intArrayOf(source.document.textLength))
    val target = editor(project, b)
    val pasted = source.document.text.substring(start)
    WriteCommandAction.runWriteCommandAction(project, null, null, { target.document.insertString(0, pasted) })
    PsiDocumentManager.getInstance(project).commitDocument(target.document)
    processor.processTransferableData(project, target, target.document.createRangeMarker(0, pasted.length), pasted.length, Ref(false), copied)
    // Both imports use "./kind" because b.ts sits beside kind.ts, and they precede the pasted text
    // unchanged; Local gets none.
    assertEquals("import {Kind} from \"./kind\";\nimport {Geo} from \"./kind\";\n$pasted", target.document.text)
  }

  // a paste into a string or comment is text; one into JSX code is code (the HTML-to-JSX paste runs there)
  @Test
  fun `JSX code is no invalid paste context`(@TempDir folder: Path) {
    // The .tsx extension lets the JSX element parse; "str" lies inside a string literal and "text"
    // is JSX text between tags.
    val path = Files.writeString(folder.resolve("a.tsx"), "const s = \"str\";\nconst x = <div><span>text</span></div>;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // Takes the leaf at the first occurrence of the given text and asks the static check whether a
    // paste there counts as an invalid import context.
    fun invalidAt(text: String) = ES6CopyPasteProcessorBase.isInvalidImportPasteContext(file.findElementAt(file.text.indexOf(text))!!)
    assertTrue(invalidAt("str"))
    assertFalse(invalidAt("text"))
  }
}
