/*
 * Checks reference search and rename over real files. Each test writes TypeScript or JavaScript
 * into a temporary folder, opens it as a project through Launcher.run, and reaches the PSI through
 * LocalFileSystem and PsiManager. A target is picked by PSI type or by resolving the reference at
 * a text offset. A rename goes one of two ways: collect references with ReferencesSearch, call
 * handleElementRename on each and then setName on the declaration, or press the dialog's OK
 * through renameFromDialog. Results are checked by comparing whole file texts, mostly built from
 * the source by string replacement, so an extra or a missing rename shows as a mismatch.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.typescript.refactoring.TypeScriptMemberInplaceRenameHandler
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.rename.RenameDialog
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTimeout
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import javax.swing.JComboBox

/**
 * A reference expression is its own reference: a search finds the uses of a top-level TypeScript function in its file
 * (not a local of the same name that shadows it), and the registered in-place rename handler starts on it and renames them; in a
 * long file that holds the name deep in its tree, the search ends in seconds.
 * A search for a module file finds the from clause of the file that imports it. A TypeScript class, an interface and an object
 * property take a new name; a search for an exported declaration finds the import of another file, which its rename renames,
 * and a search for a method finds its calls through a typed value in another file. From the rename dialog, an interface
 * property is renamed with its uses, and a declaration named in an export list with the list's name (an alias stays, and so do
 * its uses in a file that holds the old name); a second rename before saving finds the usages in the files' unsaved documents;
 * an interface named in an export list is found by its importer, which its rename renames too. A private field's uses
 * (`this.#name`) are found and renamed with it, and so are a private method's, a member's uses through `this`, through a call's
 * result and a namespace's member's through an `import A = N` alias. A call of an imported overloaded function, which resolves
 * to each overload, is a reference to each and is renamed with it. A bare name in a class's method names no member of the class,
 * and a name outside a block no let of the block (in TypeScript too, where an assignment declares no name), so their renames
 * leave it. A module file renamed from the
 * dialog is renamed in its importers' paths (also in a require call's), which keep it without its extension where they had none;
 * a dynamic import's path refers to its module too. An import alias is renamed from the dialog with its uses. A name inside an
 * import type is what the module the import names exports under it, and is renamed with it.
 */
class JSReferenceSearchTest {
  @Test
  fun `the uses of a top-level function are found and renamed in place`(@TempDir folder: Path) {
    // other() declares its own const greet and returns it. That local shadows the function, so
    // only the call on the second line and the last line's greet count as uses.
    val text = "function greet(name: string) { return name; }\ngreet(\"a\");\nfunction other() { const greet = 1; return greet; }\nconst g = greet;\n"
    Files.writeString(folder.resolve("a.ts"), text)
    // Opens the folder as a project with an empty setup block; `!!` fails the test at once if no
    // project was opened.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val function = PsiTreeUtil.findChildOfType(file, JSFunction::class.java)!!

    // LocalSearchScope limits the search to a.ts.
    val references = ReferencesSearch.search(function, LocalSearchScope(file)).findAll()
    // Start offsets are sorted before the compare, so the order the search returns them in does
    // not matter. The expected values are the call's offset and the last greet in the text, the
    // one in `const g = greet`.
    assertEquals(listOf(text.indexOf("greet(\""), text.lastIndexOf("greet")), references.map { it.absoluteRange.startOffset }.sorted())

    // The in-place handler works on an editor, so one is opened over the file's document.
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(virtualFile)!!, project, virtualFile, false)
    // The caret goes on the first greet, the declaration's name.
    editor.caretModel.moveToOffset(text.indexOf("greet"))
    // The handler is picked from every registered rename handler by its type; single() fails if
    // there is none or more than one.
    val handler = ExtensionPointName<Any>("com.intellij.renameHandler").extensionList.filterIsInstance<TypeScriptMemberInplaceRenameHandler>().single()
    // A non-null result means the in-place rename started on the function.
    assertNotNull(handler.doRename(function, editor, null))
    // The references found above are renamed first and the declaration after. The in-place session
    // itself is not used to change the text.
    references.forEach { it.handleElementRename("hello") }
    function.setName("hello")
    // replace("greet(") covers both the declaration and the call, and "= greet;" covers the alias
    // line. `const greet = 1` and `return greet` match neither pattern, so the shadowing local
    // must keep its name.
    assertEquals(text.replace("greet(", "hello(").replace("= greet;", "= hello;"), file.text)
  }

  @Test
  fun `a search through a long file that holds the name deep in its tree ends in seconds`(@TempDir folder: Path) {
    // 20000 filler statements, then 200 array literals nested inside one another, each starting
    // with index. The name therefore sits 200 levels deep, and 200 references are expected.
    Files.writeString(folder.resolve("deep.js"), "function index() {}\n" + "0;\n".repeat(20000) + "[index, ".repeat(200) + "]".repeat(200) + ";\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("deep.js"))!!)!!
    val function = PsiTreeUtil.findChildOfType(file, JSFunction::class.java)!!

    // JUnit's assertTimeout runs the search on the calling thread and does not stop it. It fails
    // afterwards if the search took more than 8 seconds.
    assertTimeout(Duration.ofSeconds(8)) { assertEquals(200, ReferencesSearch.search(function, GlobalSearchScope.allScope(project)).findAll().size) }
  }

  @Test
  fun `a search keeps to its scope, so the name in another file does not stop in-place rename`(@TempDir folder: Path) {
    val text = "function greet() {}\ngreet();\n"
    Files.writeString(folder.resolve("a.ts"), text)
    // A second file exports a const of the same name, which must not count as a use of a.ts's
    // function.
    Files.writeString(folder.resolve("b.ts"), "export const greet = 2;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val function = PsiTreeUtil.findChildOfType(file, JSFunction::class.java)!!

    // Across the whole project only the call in a.ts is found; the const in b.ts is no reference
    // to the function.
    assertEquals(1, ReferencesSearch.search(function, GlobalSearchScope.allScope(project)).findAll().size)
    // With a.ts excluded no reference remains, so nothing was found in b.ts.
    assertEquals(0, ReferencesSearch.search(function, GlobalSearchScope.notScope(GlobalSearchScope.fileScope(file))).findAll().size)

    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(virtualFile)!!, project, virtualFile, false)
    editor.caretModel.moveToOffset(text.indexOf("greet"))
    val handler = ExtensionPointName<Any>("com.intellij.renameHandler").extensionList.filterIsInstance<TypeScriptMemberInplaceRenameHandler>().single()
    // The same-named export in b.ts must not keep in-place rename from starting.
    assertNotNull(handler.doRename(function, editor, null))
  }

  @Test
  fun `a search for a module file finds the from clause that imports it`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("old.ts"), "export const a = 1;\n")
    // The path names the module without its extension.
    Files.writeString(folder.resolve("a.ts"), "import {a} from './old';\na;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiManager = PsiManager.getInstance(project)
    val module = psiManager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("old.ts"))!!)!!
    val file = psiManager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!)!!

    // The target is the module's file itself, not a declaration in it.
    val references = ReferencesSearch.search(module, LocalSearchScope(file)).findAll()
    // The range inside the element covers only old, without the quotes or the ./ prefix.
    assertEquals(listOf("old"), references.map { it.element.text.substring(it.rangeInElement.startOffset, it.rangeInElement.endOffset) })
    // The reference sits on the from clause, not on the string literal inside it.
    assertTrue(references.single().element is ES6FromClause)
  }

  @Test
  fun `a class, an interface and an object property are renamed`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.ts"), "class K {}\ninterface J {}\nconst o = {p: 1, 'q': 2};\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!)!!

    // Finding by JSClass also yields the interface, as the expected J2 shows.
    PsiTreeUtil.findChildrenOfType(file, JSClass::class.java).forEach { it.setName(it.name + "2") }
    PsiTreeUtil.findChildrenOfType(file, JSProperty::class.java).forEach { it.setName(it.name + "2") }
    // The quoted property keeps its quotes around the new name.
    assertEquals("class K2 {}\ninterface J2 {}\nconst o = {p2: 1, 'q2': 2};\n", file.text)
  }

  @Test
  fun `renaming an exported class renames its import in another file`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("foo.ts"), "export class Foo {}\n")
    Files.writeString(folder.resolve("a.ts"), "import {Foo} from './foo';\nlet x: Foo;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    val foo = PsiTreeUtil.findChildOfType(psi("foo.ts"), JSClass::class.java)!!

    // A project-wide search reaches the import and the type annotation in a.ts.
    ReferencesSearch.search(foo, GlobalSearchScope.allScope(project)).findAll().forEach { it.handleElementRename("Bar") }
    foo.setName("Bar")
    // Both the import specifier and the annotation's type name change.
    assertEquals("import {Bar} from './foo';\nlet x: Bar;\n", psi("a.ts").text)
  }

  @Test
  fun `renaming a method renames its call through a typed value in another file`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("box.ts"), "export class Box { grow() {} }\n")
    // The call reaches grow only through bb's declared type Box.
    Files.writeString(folder.resolve("a.ts"), "import {Box} from './box';\nlet bb: Box;\nbb.grow();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    // grow is the only function in box.ts, so the first JSFunction is the method.
    val grow = PsiTreeUtil.findChildOfType(psi("box.ts"), JSFunction::class.java)!!

    ReferencesSearch.search(grow, GlobalSearchScope.allScope(project)).findAll().forEach { it.handleElementRename("enlarge") }
    grow.setName("enlarge")
    assertEquals("import {Box} from './box';\nlet bb: Box;\nbb.enlarge();\n", psi("a.ts").text)
  }

  /** Renames the element as the rename dialog's OK does, after checking the name the dialog opens with. */
  private fun renameFromDialog(element: PsiElement, oldName: String, newName: String) {
    // The anonymous subclass exists only to call the protected doOKAction.
    val dialog = object : RenameDialog(element.project, element, null, null) {
      fun ok() = doOKAction()
    }
    // The dialog's content panel is taken to be the name combo box; the cast fails the test if it
    // is anything else.
    val field = dialog.contentPanel as JComboBox<*>
    // Checks the name the dialog opens with, for example #lit for a private field or old.js for a
    // file.
    assertEquals(oldName, field.editor.item)
    field.editor.item = newName
    // OK runs the whole rename, including usages in other files and the files' unsaved documents.
    dialog.ok()
  }

  @Test
  fun `an interface property is renamed from the dialog with its uses in another file`(@TempDir folder: Path) {
    // doors is written as a quoted, readonly property.
    Files.writeString(folder.resolve("car.ts"), "export interface Car { wheels: number; readonly 'doors': number }\n")
    Files.writeString(folder.resolve("a.ts"), "import {Car} from './car';\nlet s: Car;\ns.wheels;\ns.doors;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    // Resolves the one reference expression in a.ts with exactly this text; single() fails on none
    // or several. The result is the interface property in car.ts.
    fun target(text: String) = PsiTreeUtil.findChildrenOfType(psi("a.ts"), JSReferenceExpression::class.java).single { it.text == text }.resolve()!!

    renameFromDialog(target("s.wheels"), "wheels", "tyres")
    renameFromDialog(target("s.doors"), "doors", "gates")
    // The quoted property keeps its quotes and its readonly modifier.
    assertEquals("export interface Car { tyres: number; readonly 'gates': number }\n", psi("car.ts").text)
    assertEquals("import {Car} from './car';\nlet s: Car;\ns.tyres;\ns.gates;\n", psi("a.ts").text)
  }

  @Test
  fun `a rename renames the export list that names the declaration, its alias staying`(@TempDir folder: Path) {
    // helper is exported under the alias aid, and Tool under its own name.
    Files.writeString(folder.resolve("lib.ts"), "function helper() {}\nclass Tool {}\nexport {helper as aid, Tool};\n")
    Files.writeString(folder.resolve("use.ts"), "import {aid, Tool} from './lib';\nnew Tool();\naid();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // The class is renamed first, then the function, each from its own dialog.
    renameFromDialog(PsiTreeUtil.findChildOfType(psi("lib.ts"), JSClass::class.java)!!, "Tool", "Gadget")
    renameFromDialog(PsiTreeUtil.findChildOfType(psi("lib.ts"), JSFunction::class.java)!!, "helper", "assist")
    // The export list changes helper to assist but keeps the alias aid, while Tool becomes Gadget
    // in the list.
    assertEquals("function assist() {}\nclass Gadget {}\nexport {assist as aid, Gadget};\n", psi("lib.ts").text)
    // The importer still uses aid, because the alias did not change; only the class's import and
    // use follow the new name.
    assertEquals("import {aid, Gadget} from './lib';\nnew Gadget();\naid();\n", psi("use.ts").text)
  }

  @Test
  fun `a module file renamed from the dialog is renamed in the paths that name it with or without its extension`(@TempDir folder: Path) {
    // Each importer names the module differently: with its .js extension, without it, through
    // require, and from a subfolder through ../. %s stands for the file's base name.
    val importers = mapOf("a.js" to "import {a} from './%s.js';\n", "b.js" to "import {a} from './%s';\n",
                          "c.js" to "const o = require('./%s');\n", "sub/d.js" to "import {a} from '../%s';\n")
    Files.createDirectories(folder.resolve("sub"))
    Files.writeString(folder.resolve("old.js"), "export const a = 1;\n")
    // Writes every importer with the module's current base name, old.
    importers.forEach { (name, text) -> Files.writeString(folder.resolve(name), text.format("old")) }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // A file's dialog opens with the full file name, extension included.
    renameFromDialog(psi("old.js"), "old.js", "new.js")
    // Each importer's text must be its template with new, so a path written without the extension
    // stays without it and the require path changes too.
    assertEquals(importers.mapValues { it.value.format("new") }, importers.mapValues { psi(it.key).text })
  }

  @Test
  fun `a dynamic import's path is the reference at the caret and is found with its module`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("calc.js"), "export const add = 1;\n")
    Files.writeString(folder.resolve("app.js"), "const m = import('./calc.js');\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // The offset falls inside the path string, just after ./calc, and the reference found there
    // must resolve to the module's file.
    assertEquals(psi("calc.js"), psi("app.js").findReferenceAt("const m = import('./calc".length)!!.resolve())
    // The element is the whole string literal, quotes included; project scope finds only this
    // dynamic import.
    assertEquals(listOf("'./calc.js'"), ReferencesSearch.search(psi("calc.js"), GlobalSearchScope.projectScope(project)).findAll().map { it.element.text })
  }

  @Test
  fun `a rename takes the references at its name, not an alias's uses in a file that holds the name`(@TempDir folder: Path) {
    // fmt is exported only under the alias format.
    Files.writeString(folder.resolve("m.ts"), "function fmt(n: number) { return '' + n; }\nexport {fmt as format};\n")
    // The comment holds the declaration's old name as plain text.
    Files.writeString(folder.resolve("use.ts"), "import {format} from './m';\n// fmt\nformat(1);\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    renameFromDialog(PsiTreeUtil.findChildOfType(psi("m.ts"), JSFunction::class.java)!!, "fmt", "pretty")
    assertEquals("function pretty(n: number) { return '' + n; }\nexport {pretty as format};\n", psi("m.ts").text)
    // use.ts is untouched: it uses only the alias, and the text match in the comment is not a
    // reference.
    assertEquals("import {format} from './m';\n// fmt\nformat(1);\n", psi("use.ts").text)
  }

  @Test
  fun `a second rename before saving finds the usages in the files' documents`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("lib.ts"), "export class Tool {}\n")
    Files.writeString(folder.resolve("use.ts"), "import {Tool} from './lib';\nnew Tool();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // The first rename leaves the changes in the documents, unsaved.
    renameFromDialog(PsiTreeUtil.findChildOfType(psi("lib.ts"), JSClass::class.java)!!, "Tool", "Gadget")
    // The class is looked up again by type. The dialog must open with Gadget, so the first
    // rename's result is what it sees.
    renameFromDialog(PsiTreeUtil.findChildOfType(psi("lib.ts"), JSClass::class.java)!!, "Gadget", "Gizmo")
    // use.ts must reflect both renames, so the second search read the document text, not the disk
    // copy that still says Tool.
    assertEquals("import {Gizmo} from './lib';\nnew Gizmo();\n", psi("use.ts").text)
  }

  @Test
  fun `an interface exported through an export list is imported, and renamed with the list and the importer`(@TempDir folder: Path) {
    // The interface is exported only through the export list.
    Files.writeString(folder.resolve("m.ts"), "interface Cfg { a: number }\nexport {Cfg};\n")
    Files.writeString(folder.resolve("u.ts"), "import {Cfg} from './m';\nlet c: Cfg;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // findChildOfType with JSClass finds the interface, as in the class-and-interface test above.
    renameFromDialog(PsiTreeUtil.findChildOfType(psi("m.ts"), JSClass::class.java)!!, "Cfg", "Config")
    assertEquals("interface Config { a: number }\nexport {Config};\n", psi("m.ts").text)
    // The importer's specifier and its type annotation follow the rename.
    assertEquals("import {Config} from './m';\nlet c: Config;\n", psi("u.ts").text)
  }

  @Test
  fun `a private field is found at its uses and renamed with them`(@TempDir folder: Path) {
    // One declaration and two uses through this.
    Files.writeString(folder.resolve("a.js"), "class Lamp { #lit = 0; on() { this.#lit = 1; return this.#lit; } }\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.js"))!!)!!
    val field = PsiTreeUtil.findChildOfType(file, JSField::class.java)!!

    // Two references: both this.#lit uses. The declaration itself is not counted.
    assertEquals(2, ReferencesSearch.search(field, GlobalSearchScope.allScope(project)).findAll().size)
    // The dialog shows the name with its # prefix, and the new name keeps it.
    renameFromDialog(field, "#lit", "#glow")
    assertEquals("class Lamp { #glow = 0; on() { this.#glow = 1; return this.#glow; } }\n", file.text)
  }

  @Test
  fun `members through this, a call's result and a namespace alias are renamed with their uses`(@TempDir folder: Path) {
    // go is reached only through the alias U, and lift both through this and through the result of
    // the static build() call.
    val text = "namespace Util { export function go() {} }\nimport U = Util;\nU.go();\n" +
               "class Crane { lift = 1; up() { return this.lift; } static build() { return new Crane(); } }\nCrane.build().lift;\n"
    Files.writeString(folder.resolve("a.ts"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!)!!

    // The first function named go is the namespace member.
    renameFromDialog(PsiTreeUtil.findChildrenOfType(file, JSFunction::class.java).first { it.name == "go" }, "go", "run")
    // lift is the only field in the file.
    renameFromDialog(PsiTreeUtil.findChildOfType(file, JSField::class.java)!!, "lift", "hoist")
    // go and lift occur in the text only as these members and their uses, so a plain replace of
    // every occurrence gives the expected text.
    assertEquals(text.replace("go", "run").replace("lift", "hoist"), file.text)
  }

  @Test
  fun `a private method and the calls of an imported overloaded function are renamed from the dialog`(@TempDir folder: Path) {
    // area has an overload signature followed by its implementation, and G has a private method
    // called through this.
    Files.writeString(folder.resolve("m.ts"), "export function area(r: number): number;\nexport function area(a: any) { return 0; }\nclass G { #check() {} run() { this.#check(); } }\n")
    Files.writeString(folder.resolve("u.ts"), "import {area} from './m';\narea(1);\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    // Returns the first function in m.ts with that name. For area that is the overload signature,
    // so the rename starts from it.
    fun function(name: String) = PsiTreeUtil.findChildrenOfType(psi("m.ts"), JSFunction::class.java).first { it.name == name }

    renameFromDialog(function("area"), "area", "surface")
    renameFromDialog(function("#check"), "#check", "#verify")
    // The importer's specifier and call both take the new name, since the call resolves to the
    // overloads.
    assertEquals("import {surface} from './m';\nsurface(1);\n", psi("u.ts").text)
    // Only the end of m.ts is checked: the private method's declaration and its call through this.
    assertTrue(psi("m.ts").text.endsWith("class G { #verify() {} run() { this.#verify(); } }\n"))
  }

  @Test
  fun `a bare name in a method is no member of its class, so the method's rename leaves it`(@TempDir folder: Path) {
    // run() calls a bare shape() while its class also has a method shape.
    val text = "function shape() { return 1; }\nclass Tool { shape() { return 2; } run() { return shape(); } }\n"
    Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.js"))!!)!!
    // Destructuring takes the first two functions named shape in text order, the top-level
    // function first and the method second.
    val (function, method) = PsiTreeUtil.findChildrenOfType(file, JSFunction::class.java).filter { it.name == "shape" }

    // The bare call at the last shape resolves to the top-level function, not to the method.
    assertEquals(function, file.findReferenceAt(text.lastIndexOf("shape"))!!.resolve())
    renameFromDialog(method, "shape", "form")
    // replaceFirst changes only the method's declaration; the top-level function and the bare call
    // keep the old name.
    assertEquals(text.replaceFirst("shape() { return 2", "form() { return 2"), file.text)
  }

  @Test
  fun `a block's let is not seen outside the block, its var is`(@TempDir folder: Path) {
    // block() declares its own let count inside the if, while its condition and its return use the
    // top-level count. hoist() declares var count inside an if and returns it outside.
    val text = "let count = 1;\nfunction block() { if (count) { let count = 3; count++; } return count; }\n" +
               "function hoist() { if (true) { var count = 4; } return count; }\n"
    Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.js"))!!)!!

    // hoist's return, the last count in the text, resolves to the var declared in the if block,
    // because var is scoped to the function.
    assertEquals(text.indexOf("count = 4"), file.findReferenceAt(text.lastIndexOf("count"))!!.resolve()!!.textOffset)
    // The first JSVariable is the top-level let count.
    renameFromDialog(PsiTreeUtil.findChildOfType(file, JSVariable::class.java)!!, "count", "total")
    // Only the declaration, the if condition and block()'s return are renamed. The inner let, its
    // count++ and everything in hoist stay.
    assertEquals(text.replace("let count = 1", "let total = 1").replace("(count)", "(total)").replaceFirst("return count", "return total"), file.text)
  }

  @Test
  fun `an import alias is renamed from the dialog with its uses, not the name it imports nor a parameter of its name`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("lib.js"), "export function limit(n) { return n; }\n")
    // other() has a parameter with the alias's name.
    val text = "import {limit as cap} from './lib';\ncap(3);\nfunction other(cap) { return cap; }\n"
    Files.writeString(folder.resolve("a.js"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // The first reference with text cap is the call cap(3), which resolves to the import alias.
    renameFromDialog(PsiTreeUtil.findChildrenOfType(psi("a.js"), JSReferenceExpression::class.java).first { it.text == "cap" }.resolve()!!, "cap", "ceiling")
    // The parameter and its use keep cap, because they are a different name in other()'s scope.
    assertEquals("import {limit as ceiling} from './lib';\nceiling(3);\nfunction other(cap) { return cap; }\n", psi("a.js").text)
    // The imported function in lib.js keeps its name; only the local alias changed.
    assertEquals("export function limit(n) { return n; }\n", psi("lib.js").text)
  }

  @Test
  fun `in TypeScript an assignment declares no name, so a block's let is not seen outside the block`(@TempDir folder: Path) {
    // The if branch declares its own let total, while the else branch assigns to total without
    // declaring it.
    val text = "function f(total: number) { if (total > 0) { let total = 1; total += 1; } else { total = 2; } return total; }\n"
    Files.writeString(folder.resolve("a.ts"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.ts"))!!)!!

    // The return resolves to the parameter, the first total in the text, so the else branch's
    // assignment declared nothing new.
    assertEquals(text.indexOf("total"), file.findReferenceAt(text.lastIndexOf("total"))!!.resolve()!!.textOffset)
    renameFromDialog(PsiTreeUtil.findChildOfType(file, JSParameter::class.java)!!, "total", "sum")
    // The parameter, the condition, the else assignment and the return are renamed; the let and
    // its += stay as they are.
    assertEquals("function f(sum: number) { if (sum > 0) { let total = 1; total += 1; } else { sum = 2; } return sum; }\n", file.text)
  }

  @Test
  fun `a name inside an import type is what its module exports, and is renamed from the dialog`(@TempDir folder: Path) {
    // Gear is exported and Hidden is not.
    Files.writeString(folder.resolve("gear.ts"), "export class Gear {}\nclass Hidden {}\n")
    val text = "let g: import(\"./gear\").Gear;\nlet h: import(\"./gear\").Hidden;\n"
    Files.writeString(folder.resolve("use.ts"), text)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun psi(name: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // A reference is present at Hidden but resolves to nothing, because gear.ts does not export
    // that class.
    assertNull(psi("use.ts").findReferenceAt(text.indexOf("Hidden"))!!.resolve())
    // Gear in the import type resolves to the exported class in gear.ts, and the dialog renames
    // that class.
    renameFromDialog(psi("use.ts").findReferenceAt(text.indexOf("Gear"))!!.resolve()!!, "Gear", "Cog")
    // Gear appears once in use.ts, and it follows the rename.
    assertEquals(text.replace("Gear", "Cog"), psi("use.ts").text)
  }
}
