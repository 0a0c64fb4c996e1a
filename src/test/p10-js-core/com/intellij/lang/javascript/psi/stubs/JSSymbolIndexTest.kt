/*
 * Checks what the stub-backed indexes hold for files written into a temporary folder and opened as
 * a project through Launcher.run. Look-ups go either through the resolvers, with a scope or place
 * taken from a reference in another file, or straight to StubIndex.getElements by index key and
 * name; results are compared as elements or as their texts. The last test writes, rewrites and
 * deletes files after start-up, calling refreshAndFindFileByNioFile before each query so the
 * answers follow the new disk contents.
 */
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart
import com.intellij.lang.ecmascript6.psi.JSExportAssignment
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.resolve.JSClassResolver
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexKey
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * A variable declared at the top of one file goes into the symbol index through its stub, so a look-up by name from
 * another file finds it; a variable local to a function does not. TypeScript classes and functions keep their names in
 * their stubs and are found the same way, and so is a definition by assignment (`ns.helper = ...`), by its qualified name. The
 * ES6 and TypeScript indexes are fed from their stubs too: exported names, import parts, default exports (React components by
 * name), external modules by kind and the types a class extends. JavaScript functions and classes, and top-level constants,
 * marked export are in both the symbol and the exported-names index.
 */
class JSSymbolIndexTest {
  @Test
  fun `a global variable of one file is found by name from another`(@TempDir folder: Path) {
    // shared is declared at the top of the file; hidden only inside f.
    Files.writeString(folder.resolve("globals.js"), "var shared = 1;\nfunction f() { var hidden = 2; }\n")
    Files.writeString(folder.resolve("main.js"), "shared + hidden;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    val globals = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("globals.js"))!!)!!
    val main = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("main.js"))!!)!!
    val place = PsiTreeUtil.findChildrenOfType(main, JSReferenceExpression::class.java).first { it.text == "shared" }
    // The resolve scope is taken from a reference in main.js, so the look-up runs from the other
    // file.
    val scope = JSResolveUtil.getResolveScope(place)

    val shared = PsiTreeUtil.findChildrenOfType(globals, JSVariable::class.java).single { it.name == "shared" }
    // The look-up by name returns exactly the one top-level variable.
    assertEquals(listOf(shared), JSClassResolver.getInstance().findElementsByQNameIncludingImplicit("shared", scope).toList())
    // Nothing is found for the function-local variable.
    assertEquals(emptyList<Any>(), JSClassResolver.getInstance().findElementsByQNameIncludingImplicit("hidden", scope).toList())
  }

  @Test
  fun `a TypeScript class and function of one file are found by name from another`(@TempDir folder: Path) {
    // Besides the class and the function, the file holds a class expression assigned to a const.
    Files.writeString(folder.resolve("globals.ts"), "class Shared {}\nfunction helper(): void {}\nconst Expr = class {};\n")
    Files.writeString(folder.resolve("main.ts"), "new Shared(); helper();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    val globals = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("globals.ts"))!!)!!
    val main = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("main.ts"))!!)!!
    val place = PsiTreeUtil.findChildrenOfType(main, JSReferenceExpression::class.java).first { it.text == "Shared" }

    val shared = PsiTreeUtil.findChildrenOfType(globals, TypeScriptClass::class.java).single { it.name == "Shared" }
    // single() fails unless helper is the file's only TypeScriptFunction.
    val helper = PsiTreeUtil.findChildrenOfType(globals, TypeScriptFunction::class.java).single()
    // Each name yields exactly its one declaration when looked up from main.ts.
    assertEquals(listOf(shared), TypeScriptClassResolver.getInstance().findGlobalElementsByQName("Shared", place).toList())
    assertEquals(listOf(helper), TypeScriptClassResolver.getInstance().findGlobalElementsByQName("helper", place).toList())
  }

  @Test
  fun `a definition by assignment of one file is found by its qualified name from another`(@TempDir folder: Path) {
    // ns.helper is defined by assignment, and exports.api is assigned a function declared above
    // it.
    Files.writeString(folder.resolve("lib.js"), "var ns = {};\nns.helper = function() {};\nfunction f() {}\nexports.api = f;\n")
    Files.writeString(folder.resolve("main.js"), "ns.helper();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    val lib = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("lib.js"))!!)!!
    val main = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("main.js"))!!)!!
    val scope = JSResolveUtil.getResolveScope(PsiTreeUtil.findChildOfType(main, JSReferenceExpression::class.java)!!)

    // Destructuring takes the two definition expressions in text order: ns.helper first, then
    // exports.api.
    val (helper, api) = PsiTreeUtil.findChildrenOfType(lib, JSDefinitionExpression::class.java).toList()
    // The definition is found under its qualified name, ns.helper.
    assertEquals(listOf(helper), JSClassResolver.getInstance().findElementsByQNameIncludingImplicit("ns.helper", scope).toList())
    // The bare name alone finds nothing.
    assertEquals(emptyList<Any>(), JSClassResolver.getInstance().findElementsByQNameIncludingImplicit("helper", scope).toList())
    // a definition is a target of its own; an export is not, its value is
    assertSame(helper, JSStubBasedPsiTreeUtil.calculateTargetElement(helper))
    val f = PsiTreeUtil.findChildrenOfType(lib, JSFunction::class.java).single { it.name == "f" }
    // api's target is the function f assigned to it.
    assertSame(f, JSStubBasedPsiTreeUtil.calculateTargetElement(api))
  }

  @Test
  fun `exports, imports, default exports, external modules and base types are found in their indexes`(@TempDir folder: Path) {
    // local is exported only under the alias L.
    Files.writeString(folder.resolve("shapes.ts"), "export function area() {}\nexport interface Shape {}\nfunction local() {}\nexport {local as L};\n")
    // One module is declared by a plain name and one by a name with a wildcard.
    Files.writeString(folder.resolve("types.d.ts"), "declare module \"lib\" {}\ndeclare module \"*.css\" {}\n")
    // The default import React, an aliased named import, a class extending the alias, and a
    // default export of that class.
    Files.writeString(folder.resolve("button.jsx"), "import React, {Component as C} from \"react\";\nclass Button extends C {}\nexport default Button;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Runs a plain StubIndex look-up with a null scope and maps each found element to its text.
    fun <P : com.intellij.psi.PsiElement> texts(key: StubIndexKey<String, P>, name: String, type: Class<P>) =
      StubIndex.getElements(key, name, project, null, type).map { it.text }

    assertEquals(listOf("export function area() {}"), texts(ES6ExportedNamesIndex.KEY, "area", JSElement::class.java))
    assertEquals(listOf("export interface Shape {}"), texts(ES6ExportedNamesIndex.KEY, "Shape", JSElement::class.java))
    // The alias's element is the whole `local as L` specifier.
    assertEquals(listOf("local as L"), texts(ES6ExportedNamesIndex.KEY, "L", JSElement::class.java))
    // The local name is not a key of the exported-names index; only its alias L is.
    assertEquals(emptyList<String>(), texts(ES6ExportedNamesIndex.KEY, "local", JSElement::class.java))
    assertEquals(listOf("React"), texts(ES6ImportDeclarationPartIndex.KEY, "React", ES6ImportExportDeclarationPart::class.java))
    // The import-part index is keyed by the local alias C, not the imported name Component.
    assertEquals(listOf("Component as C"), texts(ES6ImportDeclarationPartIndex.KEY, "C", ES6ImportExportDeclarationPart::class.java))
    val defaultExport = listOf("export default Button;")
    assertEquals(defaultExport, texts(ES6DefaultAssignmentModuleIndex.KEY, "", JSExportAssignment::class.java))
    // The same default export is in the React-component index, keyed by the exported class's name.
    assertEquals(defaultExport, texts(JSExportDefaultReactComponentIndex.KEY, "Button", JSExportAssignment::class.java))
    assertEquals(listOf("declare module \"lib\" {}"), texts(TypeScriptExternalModuleIndex.KEY, "reg", TypeScriptModule::class.java))
    // The two declared modules come back under different keys, one each.
    assertEquals(listOf("declare module \"*.css\" {}"), texts(TypeScriptExternalModuleIndex.KEY, "pat", TypeScriptModule::class.java))
    // The base-types index is keyed by the name as written after extends, here the alias C.
    assertEquals(listOf("extends C"), texts(JSBaseTypesIndex.KEY, "C", JSElement::class.java))
  }

  @Test
  fun `exported JavaScript functions and classes and exported constants are in the symbol and exported-names indexes`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("lib.js"), "export function f() {}\nexport class C {}\nexport const k = 1;\n")
    // A TypeScript file adds the exported constant t.
    Files.writeString(folder.resolve("lib.ts"), "export const t = 1;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun texts(key: StubIndexKey<String, JSElement>, name: String) = StubIndex.getElements(key, name, project, null, JSElement::class.java).map { it.text }

    // Both indexes must give the same answer for every name below.
    for (key in listOf(JSSymbolIndex2.KEY, ES6ExportedNamesIndex.KEY)) {
      assertEquals(listOf("export function f() {}"), texts(key, "f"))
      assertEquals(listOf("export class C {}"), texts(key, "C"))
      // For a constant the indexed element is its declarator, `k = 1`, without `export const`; for
      // a function or class it is the whole declaration.
      assertEquals(listOf("k = 1"), texts(key, "k"))
      assertEquals(listOf("t = 1"), texts(key, "t"))
    }
  }

  @Test
  fun `a file written on disk and refreshed is read again by the index`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.js"), "export function f() {}\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun texts(name: String) = StubIndex.getElements(ES6ExportedNamesIndex.KEY, name, project, null, JSElement::class.java).map { it.text }
    assertEquals(listOf("export function f() {}"), texts("f"))

    // b.js appears after the project has started.
    Files.writeString(folder.resolve("b.js"), "export function g() {}\n")
    // Without this refresh the virtual file system would not see the new file, and the index would
    // not read it.
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("b.js"))
    assertEquals(listOf("export function g() {}"), texts("g"))
    Files.writeString(folder.resolve("a.js"), "export function hh() {}\n")
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("a.js"))
    // Rewriting a.js drops f from the index and adds hh in its place.
    assertEquals(emptyList<String>(), texts("f"))
    assertEquals(listOf("export function hh() {}"), texts("hh"))
    Files.delete(folder.resolve("b.js"))
    // After the deletion the refresh finds no file, and g leaves the index.
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("b.js"))
    assertEquals(emptyList<String>(), texts("g"))
  }
}
