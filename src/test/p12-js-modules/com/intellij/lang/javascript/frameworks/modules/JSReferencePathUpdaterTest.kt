/*
 * Checks how module paths in imports and requires follow a renamed file or folder. One route
 * renames the target PSI file in a write action and binds the import's reference back to it. The
 * other drives the host's RenameDialog: it types the new name into the dialog's combo box editor
 * and calls doOKAction through an anonymous subclass. Each test writes its files into a fresh
 * temporary folder and launches a project before any PSI is looked up. Assertions read the
 * importer's PSI text, and some also read the document and the saved disk content.
 */
package com.intellij.lang.javascript.frameworks.modules

import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.RenameDialog
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class JSReferencePathUpdaterTest {
  private fun write(folder: Path, path: String, text: String = "") {
    // Parent folders are created first; the default text leaves an empty file.
    folder.resolve(path).also { it.parent.createDirectories() }.writeText(text)
  }

  /** Renames the target as the host's rename does, then binds the reference to it that resolved to the old file; the new text. */
  private fun renameTarget(folder: Path, specifier: String, newName: String): String {
    write(folder, "package.json", """{"name": "app"}""")
    write(folder, "src/main.js", "import {a} from '$specifier';\n")
    write(folder, "src/old.js", "export const a = 1;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    val main = manager.findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("src/main.js").toString())!!)!!
    val target = manager.findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("src/old.js").toString())!!)!!
    val fromClause = PsiTreeUtil.findChildOfType(main, ES6FromClause::class.java)!!
    // Among the from-clause's file references, single keeps the one that resolves to old.js, and
    // fails if none or several do.
    val reference = JSFileReferencesUtil.calcImportExportFromClauseReferences(fromClause, null).single { it.isReferenceTo(target) }

    // Both the rename and the rebinding change PSI, so they share one write action. The reference
    // is bound after the name changes, so it builds its path from the new name.
    WriteAction.run<Throwable> {
      target.name = newName
      reference.bindToElement(target)
    }
    return main.text
  }

  @Test
  fun `a renamed module file gets its new name in the import, without the extension it was written without`(@TempDir folder: Path) {
    // ./old was written without .js, so the new path is ./new and not ./new.js.
    assertEquals("import {a} from './new';\n", renameTarget(folder, "./old", "new.js"))
  }

  @Test
  fun `an extension written in the import stays written`(@TempDir folder: Path) {
    // ./old.js carried its extension, so ./new.js keeps one.
    assertEquals("import {a} from './new.js';\n", renameTarget(folder, "./old.js", "new.js"))
  }

  @Test
  fun `the rename dialog on a declaration file renames the imports with and without its two-dot extension`(@TempDir folder: Path) {
    write(folder, "types/shape.d.ts", "export interface Shape {}\n")
    write(folder, "a.ts", "import {Shape} from './types/shape';\nimport {Shape as S} from './types/shape.d.ts';\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(path: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(path).toString())!!)!!
    // The anonymous subclass exposes the protected doOKAction as ok.
    val dialog = object : RenameDialog(project, psi("types/shape.d.ts"), null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "form.d.ts"
    dialog.ok()
    // form.d.ts keeps the two-dot extension: the import written without it becomes ./types/form,
    // and the one written with it becomes ./types/form.d.ts.
    assertEquals("import {Shape} from './types/form';\nimport {Shape as S} from './types/form.d.ts';\n", psi("a.ts").text)
  }

  /** Renames the file or folder at the path from the rename dialog; the importer's text then. */
  private fun renameFromDialog(folder: Path, path: String, newName: String, importer: String): String {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun find(path: String) = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve(path).toString())!!
    // A path may name a folder or a file: findDirectory is tried first, then findFile, which must
    // succeed.
    val element = PsiManager.getInstance(project).run { find(path).let { findDirectory(it) ?: findFile(it)!! } }
    val dialog = object : RenameDialog(project, element, null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = newName
    dialog.ok()
    // The importer is looked up again after the rename, so its current PSI text is returned.
    return PsiManager.getInstance(project).findFile(find(importer))!!.text
  }

  @Test
  fun `a module file renamed from the dialog keeps its unsaved edits, which its importer resolves into and Save All writes`(@TempDir folder: Path) {
    write(folder, "g/lib.js", "export function greet() {}\n")
    write(folder, "g/use.js", "import {hi} from './lib';\nhi();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val lib = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("g/lib.js").toString())!!
    // Offsets 16 to 21 cover greet in "export function greet() {}", so the unsaved document now
    // exports hi, which use.js already imports.
    WriteAction.run<Throwable> { FileDocumentManager.getInstance().getDocument(lib)!!.replaceString(16, 21, "hi") }
    // Committing brings the PSI in line with the edited document before the rename reads it.
    PsiDocumentManager.getInstance(project).commitAllDocuments()
    val dialog = object : RenameDialog(project, PsiManager.getInstance(project).findFile(lib)!!, null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "core.js"
    dialog.ok()

    val use = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("g/use.js").toString())!!)!!
    // The import follows the new name and still omits the extension.
    assertEquals("import {hi} from './core';\nhi();\n", use.text)
    // The last reference expression is the hi() call; it resolves to the function in core.js,
    // which shows the unsaved edit survived the rename.
    assertEquals("core.js", (PsiTreeUtil.findChildrenOfType(use, JSReferenceExpression::class.java).last().resolve() as JSFunction).containingFile.name)
    // The edit reaches the disk under the new name only when saveAllDocuments runs.
    FileDocumentManager.getInstance().saveAllDocuments()
    assertEquals("export function hi() {}\n", Files.readString(folder.resolve("g/core.js")))
  }

  @Test
  fun `the files of a folder renamed from the dialog keep their unsaved edits, in their tree, document and Save All`(@TempDir folder: Path) {
    write(folder, "k/sub/depot.ts", "export const stock = 1;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val depot = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("k/sub/depot.ts").toString())!!
    // Offsets 21 to 22 cover the 1 in "export const stock = 1;", which becomes 42 in the unsaved
    // document.
    WriteAction.run<Throwable> { FileDocumentManager.getInstance().getDocument(depot)!!.replaceString(21, 22, "42") }
    PsiDocumentManager.getInstance(project).commitAllDocuments()

    // depot.parent is the sub folder, and the dialog renames it to inner.
    val dialog = object : RenameDialog(project, PsiManager.getInstance(project).findDirectory(depot.parent)!!, null, null) { fun ok() = doOKAction() }
    (dialog.contentPanel as JComboBox<*>).editor.item = "inner"
    dialog.ok()

    // The file is looked up again at its moved path.
    val moved = LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("k/inner/depot.ts").toString())!!
    // The PSI and the document both still hold 42 after the move.
    assertEquals("export const stock = 42;\n", PsiManager.getInstance(project).findFile(moved)!!.text)
    assertEquals("export const stock = 42;\n", FileDocumentManager.getInstance().getDocument(moved)!!.text)
    FileDocumentManager.getInstance().saveAllDocuments()
    // Saving writes 42 into the file at its new path.
    assertEquals("export const stock = 42;\n", Files.readString(folder.resolve("k/inner/depot.ts")))
  }

  @Test
  fun `a nodenext path keeps its own extension on the renamed TypeScript file`(@TempDir folder: Path) {
    // The import names shape.ts with .js; after the rename to form.ts it must read ./form.js, not
    // ./form.ts.
    write(folder, "tsconfig.json", """{"compilerOptions": {"module": "nodenext"}}""")
    write(folder, "shape.ts", "export const s = 1;\n")
    write(folder, "a.ts", "import {s} from './shape.js';\n")
    assertEquals("import {s} from './form.js';\n", renameFromDialog(folder, "shape.ts", "form.ts", "a.ts"))
  }

  @Test
  fun `a renamed folder is renamed in the paths that name it through its index file`(@TempDir folder: Path) {
    write(folder, "widgets/index.js", "export const w = 1;\n")
    write(folder, "a.js", "import {w} from './widgets';\n")
    // ./widgets reaches widgets/index.js through its folder, so renaming the folder rewrites the
    // path.
    assertEquals("import {w} from './gadgets';\n", renameFromDialog(folder, "widgets", "gadgets", "a.js"))
  }

  @Test
  fun `a folder's index file renamed from the dialog is renamed in the paths that name it through its folder`(@TempDir folder: Path) {
    write(folder, "lib/index.js", "exports.a = 1;\n")
    write(folder, "src/use.js", "const lib = require('../lib');\n")
    // ../lib reached lib/index.js through its folder; once the file is named entry.js, the path
    // names it directly as ../lib/entry.
    assertEquals("const lib = require('../lib/entry');\n", renameFromDialog(folder, "lib/index.js", "entry.js", "src/use.js"))
  }

  @Test
  fun `paths through a folder named like the renamed file, and a dot file's path, go on to the new name`(@TempDir folder: Path) {
    write(folder, "index/index.js", "exports.a = 1;\n")
    write(folder, "cfg/.eslintrc.js", "module.exports = {};\n")
    write(folder, "a.js", "require('./index');\nrequire('./index/index');\nrequire('./cfg/.eslintrc.js');\n")
    // The first rename turns both ./index, a folder that holds index.js, and ./index/index into
    // ./index/entry.
    renameFromDialog(folder, "index/index.js", "entry.js", "a.js")
    // The second rename changes the dot file's path to .lintrc.js; the assertion reads a.js after
    // both renames.
    assertEquals("require('./index/entry');\nrequire('./index/entry');\nrequire('./cfg/.lintrc.js');\n",
                 renameFromDialog(folder, "cfg/.eslintrc.js", ".lintrc.js", "a.js"))
  }
}
