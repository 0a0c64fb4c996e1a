/*
 * Each test writes JavaScript or TypeScript files into its own temporary folder and starts a
 * project over that folder with Launcher.run. It then loads the files' PSI through the local VFS
 * and PsiManager, picks out references, import specifiers or bindings by their text or position,
 * and compares what they resolve to with declarations found in the other files. The files must be
 * on disk before Launcher.run is called; only the VFS test adds a module afterwards, through a
 * write action. The local psi and reference helpers look the file up again on every call, so each
 * assertion sees the current PSI.
 */
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor
import com.intellij.lang.ecmascript6.resolve.JSModuleExportsProvider
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.ResolveState
import com.intellij.psi.search.LocalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * A name imported without an alias resolves on to the declaration its module exports under that name, so a search for that
 * declaration finds the import and its uses in the importing file; an alias, and a name from a module that is not found, resolve
 * to the import, and follow a module made or deleted through the VFS. A default binding stands for the module's default export,
 * a namespace import for the module, and a member of a
 * namespace import for what its module exports under that name. A TypeScript module exports its interfaces, type aliases and
 * enums too, and the names of an implements list resolve to the interfaces they name, as does an imported name in a written
 * type; a member of a variable's written type (declared in the file or imported, under an alias or through a type alias), a
 * method included, and a member of a call's declared return type resolve to their declaration in that type. A member of a
 * default import (and of `new` of it) is declared in what the module's default export holds or names; a variable set to `new` of
 * a default or aliased import has the members of the class imported, as have `new` of an aliased import and the alias itself
 * (its static members). The members of a namespace exported from another module resolve through its import, under an alias or
 * an `import E = N.M` too.
 */
class ES6ImportResolveTest {
  @Test
  fun `an imported name resolves to the export of the module it is imported from`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("m.js"), "export function a() {}\nexport function b() {}\n")
    // a.js imports a without an alias, b under the alias c, and x from a module that does not
    // exist, then calls all three.
    Files.writeString(folder.resolve("a.js"), "import {a, b as c} from './m';\nimport {x} from './missing';\na(); c(); x();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    val module = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("m.js"))!!)!!
    val file = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("a.js"))!!)!!
    // The functions are collected in file order, so index 0 is a and index 1 is b.
    val exported = PsiTreeUtil.findChildrenOfType(module, JSFunction::class.java).toList()
    // associateBy keeps the last element for each text, so a name that occurs more than once maps
    // to its last occurrence in the file, here the call.
    val references = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).associateBy { it.text }

    // Because a has no alias, its call resolves through the import straight to the function
    // declared in m.js.
    assertEquals(exported[0], references.getValue("a").resolve())
    // The second specifier, b as c, still multi-resolves to b itself, even though the uses of c
    // stop at the alias (next assertion).
    assertEquals(exported[1], PsiTreeUtil.findChildrenOfType(file, ES6ImportSpecifier::class.java).toList()[1].multiResolve(false).single().element)
    assertInstanceOf(ES6ImportSpecifierAlias::class.java, references.getValue("c").resolve())
    // Since the module of x is missing, its use resolves to the import specifier instead of
    // returning null.
    assertInstanceOf(ES6ImportSpecifier::class.java, references.getValue("x").resolve())
    // A search limited to a.js finds the unaliased specifier and then the call a(), in that order;
    // c() is not included because it resolves to the alias.
    assertEquals(listOf(PsiTreeUtil.findChildOfType(file, ES6ImportSpecifier::class.java), references.getValue("a")),
                 ReferencesSearch.search(exported[0], LocalSearchScope(file)).findAll().map { it.element })
  }

  @Test
  fun `an imported name follows its module made and deleted through the VFS`(@TempDir folder: Path) {
    // b.js is not written yet, so beta starts out with no module to resolve into.
    Files.writeString(folder.resolve("a.js"), "import {beta} from './b';\nbeta();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val dir = LocalFileSystem.getInstance().findFileByNioFile(folder)!!
    val file = PsiManager.getInstance(project).findFile(dir.findChild("a.js")!!)!!
    // target() finds and resolves the reference afresh each time, so each assertion sees the VFS
    // as it is at that point.
    fun target() = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression::class.java).single { it.text == "beta" }.resolve()

    assertInstanceOf(ES6ImportSpecifier::class.java, target())
    // Creating the child and saving its text both need a write action; compute returns the new
    // VirtualFile so that it can be deleted later.
    val module = WriteAction.compute<_, Exception> { dir.createChildData(this, "b.js").also { VfsUtil.saveText(it, "export function beta() {}\n") } }
    // With b.js now present, the same import resolves on to the exported function without a.js
    // being reopened.
    assertInstanceOf(JSFunction::class.java, target())
    WriteAction.run<Exception> { module.delete(this) }
    // Once the module is deleted, resolution falls back to the import specifier.
    assertInstanceOf(ES6ImportSpecifier::class.java, target())
  }

  @Test
  fun `a default binding stands for the default export of the module it is imported from`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("m.js"), "export default function f() {}\n")
    Files.writeString(folder.resolve("n.ts"), "const v = 1;\nexport default v;\n")
    // a.js has a default import and a namespace import of the same module, plus a default import
    // from a module that does not exist.
    Files.writeString(folder.resolve("a.js"), "import d from './m';\nimport * as ns from './m';\nimport x from './missing';\nd();\n")
    Files.writeString(folder.resolve("b.ts"), "import e from './n';\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun bindings(name: String) = PsiTreeUtil.findChildrenOfType(psi(name), ES6ImportedBinding::class.java).toList()

    // The destructuring depends on the bindings coming back in file order: d, then ns, then x.
    val (d, ns, x) = bindings("a.js")
    assertEquals(listOf(PsiTreeUtil.findChildOfType(psi("m.js"), JSFunction::class.java)), d.findReferencedElements().toList())
    // The call d() resolves to the local binding and not to f; only the binding's
    // findReferencedElements reaches the export.
    assertEquals(d, PsiTreeUtil.findChildrenOfType(psi("a.js"), JSReferenceExpression::class.java).single { it.text == "d" }.resolve())
    // A namespace binding refers to the module file itself.
    assertEquals(listOf(psi("m.js")), ns.findReferencedElements().toList())
    // A binding from a missing module refers to nothing, so the list is empty rather than null.
    assertEquals(emptyList<Any>(), x.findReferencedElements().toList())
    // When the default export is an expression such as export default v, the binding refers to the
    // export-default assignment, not to the const it names.
    assertEquals(listOf(PsiTreeUtil.findChildOfType(psi("n.ts"), ES6ExportDefaultAssignment::class.java)),
                 bindings("b.ts").single().findReferencedElements().toList())
  }

  @Test
  fun `TypeScript interfaces, aliases and enums are exported and an implements list names interfaces`(@TempDir folder: Path) {
    // shapes.ts exports an interface, a type alias, an enum and a class, in that order.
    Files.writeString(folder.resolve("shapes.ts"),
                      "export interface Shape { area(): number; }\nexport type Id = string;\nexport enum Color {}\nexport class C {}\n")
    Files.writeString(folder.resolve("main.ts"),
                      "import {Shape} from \"./shapes\";\ninterface I { i: number }\nclass Z implements Shape, I {}\nlet s: Shape;\nlet v: I;\nv.i;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    val exported = ArrayList<String?>()
    // The provider is chosen by its class's simple name from the registered extensions; single
    // fails if none matches or more than one does.
    JSModuleExportsProvider.EP_NAME.extensionList.single { it.javaClass.simpleName == "ES6ModuleExportsProvider" }
      .processExports(psi("shapes.ts"), object : JSModuleElementsProcessor {
        // The cast assumes that every exported element is named.
        override fun execute(element: PsiElement, state: ResolveState) = exported.add((element as PsiNamedElement).name)
      }, false)
    // The four names come back in declaration order, so the type alias and the enum count as
    // exports too.
    assertEquals(listOf("Shape", "Id", "Color", "C"), exported)

    // Shape is the only interface in shapes.ts; i below is I, the only interface declared in
    // main.ts.
    val shape = PsiTreeUtil.findChildOfType(psi("shapes.ts"), TypeScriptInterface::class.java)
    val i = PsiTreeUtil.findChildOfType(psi("main.ts"), TypeScriptInterface::class.java)
    assertEquals(shape, PsiTreeUtil.findChildOfType(psi("main.ts"), ES6ImportSpecifier::class.java)!!.multiResolve(false).single().element)
    val z = PsiTreeUtil.findChildOfType(psi("main.ts"), TypeScriptClass::class.java)!!
    // The only references inside class Z are the two names of its implements list, in order: Shape
    // first, then I.
    assertEquals(listOf(shape, i), PsiTreeUtil.findChildrenOfType(z, JSReferenceExpression::class.java).map { it.resolve() })
    assertEquals(listOf(shape, i), z.implementedInterfaces.toList())
    // a name imported into a written type, and a member of a variable's written type
    val references = PsiTreeUtil.findChildrenOfType(psi("main.ts"), JSReferenceExpression::class.java)
    // The last Shape reference in the file is the one in the written type of s, after the import
    // and the implements list.
    assertEquals(shape, references.last { it.text == "Shape" }.resolve())
    // v has the written type I, so v.i resolves to the property signature i declared in I.
    assertEquals(PsiTreeUtil.findChildOfType(i, TypeScriptPropertySignature::class.java), references.single { it.text == "v.i" }.resolve())
  }

  @Test
  fun `a member of a namespace import resolves to the export of its module`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("m.js"), "export function f() {}\n")
    Files.writeString(folder.resolve("mt.ts"), "export function tf() {}\n")
    Files.writeString(folder.resolve("a.js"), "import * as nn from './m';\nnn.f();\n")
    Files.writeString(folder.resolve("b.ts"), "import * as tt from './mt';\ntt.tf();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun reference(name: String, text: String) = PsiTreeUtil.findChildrenOfType(psi(name), JSReferenceExpression::class.java).single { it.text == text }

    // A member of a namespace import resolves to the function its module exports under that name,
    // in a JavaScript file here and in a TypeScript file on the next line.
    assertEquals(PsiTreeUtil.findChildOfType(psi("m.js"), JSFunction::class.java), reference("a.js", "nn.f").resolve())
    assertEquals(PsiTreeUtil.findChildOfType(psi("mt.ts"), JSFunction::class.java), reference("b.ts", "tt.tf").resolve())
  }

  @Test
  fun `a member of an imported type resolves to its declaration in that type`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("foo.ts"), "export interface Foo { a: number }\n")
    Files.writeString(folder.resolve("a.ts"), "import {Foo} from './foo';\nlet x: Foo;\nx.a;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // Only the import names the interface Foo here; x gets its type from it, so x.a resolves to
    // the property signature a in foo.ts.
    assertEquals(PsiTreeUtil.findChildOfType(psi("foo.ts"), TypeScriptPropertySignature::class.java),
                 PsiTreeUtil.findChildrenOfType(psi("a.ts"), JSReferenceExpression::class.java).single { it.text == "x.a" }.resolve())
  }

  @Test
  fun `a method of a typed value resolves to its declaration in the type`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("box.ts"), "export class Box { grow() {} }\n")
    Files.writeString(folder.resolve("shapes.ts"), "export interface Shape { area(): number; }\n")
    // Box is imported by name, while Shape is reached only through the namespace import, as
    // S.Shape.
    Files.writeString(folder.resolve("a.ts"), "import {Box} from './box';\nimport * as S from './shapes';\nlet bb: Box;\nlet q: S.Shape;\nbb.grow();\nq.area();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun reference(text: String) = PsiTreeUtil.findChildrenOfType(psi("a.ts"), JSReferenceExpression::class.java).single { it.text == text }

    // A class method is a JSFunction, so bb.grow resolves to the grow declared in box.ts.
    assertEquals(PsiTreeUtil.findChildOfType(psi("box.ts"), JSFunction::class.java), reference("bb.grow").resolve())
    // An interface method is a TypeScriptFunctionSignature and not a JSFunction, so the expected
    // element is looked up by that type.
    assertEquals(PsiTreeUtil.findChildOfType(psi("shapes.ts"), TypeScriptFunctionSignature::class.java), reference("q.area").resolve())
  }

  @Test
  fun `a member of a default import resolves in what the default export holds or names`(@TempDir folder: Path) {
    // The default export names a const that holds an object literal, so d.x has to be resolved
    // through the const to its value.
    Files.writeString(folder.resolve("m.js"), "const obj = {x: 1};\nexport default obj;\n")
    Files.writeString(folder.resolve("c.js"), "export default class C { static make() {} go() {} }\n")
    Files.writeString(folder.resolve("a.js"), "import d from './m';\nimport C from './c';\nd.x;\nC.make();\nnew C().go();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun reference(text: String) = PsiTreeUtil.findChildrenOfType(psi("a.js"), JSReferenceExpression::class.java).single { it.text == text }

    // d.x resolves to the property x of the object literal held by obj.
    assertEquals(PsiTreeUtil.findChildOfType(psi("m.js"), JSProperty::class.java), reference("d.x").resolve())
    // The functions are collected in file order: the static make first, then go.
    val (make, go) = PsiTreeUtil.findChildrenOfType(psi("c.js"), JSFunction::class.java).toList()
    // A static member resolves through the default-imported class name itself.
    assertEquals(make, reference("C.make").resolve())
    // An instance member resolves through new C() to the method declared in the class.
    assertEquals(go, reference("new C().go").resolve())
  }

  @Test
  fun `a member of a variable set to new of an imported class resolves in the class`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("pn.js"), "export default class Pn { close() {} }\n")
    Files.writeString(folder.resolve("b.js"), "export class Basket { fill() {} }\n")
    // pp is built from a default import and k from a named import under an alias; both classes are
    // declared in other files.
    Files.writeString(folder.resolve("a.js"), "import Pn from './pn';\nimport {Basket as Bk} from './b';\nconst pp = new Pn();\npp.close;\nconst k = new Bk();\nk.fill;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun reference(text: String) = PsiTreeUtil.findChildrenOfType(psi("a.js"), JSReferenceExpression::class.java).single { it.text == text }

    // pp takes the members of the class created by new Pn(), so pp.close resolves to close in
    // pn.js.
    assertEquals(PsiTreeUtil.findChildOfType(psi("pn.js"), JSFunction::class.java), reference("pp.close").resolve())
    assertEquals(PsiTreeUtil.findChildOfType(psi("b.js"), JSFunction::class.java), reference("k.fill").resolve())
  }

  @Test
  fun `a member of new of an aliased import, and a static one of the alias, resolve in the class imported`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("c.js"), "export class Crane { lift() {} static build() {} }\n")
    Files.writeString(folder.resolve("a.js"), "import {Crane as Cr} from './c';\nnew Cr().lift;\nCr.build();\nCr.none;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun reference(text: String) = PsiTreeUtil.findChildrenOfType(psi("a.js"), JSReferenceExpression::class.java).single { it.text == text }

    // The functions are collected in file order: lift first, then build.
    val (lift, build) = PsiTreeUtil.findChildrenOfType(psi("c.js"), JSFunction::class.java).toList()
    assertEquals(lift, reference("new Cr().lift").resolve())
    assertEquals(build, reference("Cr.build").resolve())
    // Crane declares no member none, so the reference returns null rather than falling back to the
    // alias.
    assertEquals(null, reference("Cr.none").resolve())
  }

  @Test
  fun `a member of a type imported under an alias resolves to its declaration`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("p.ts"), "export interface Point { y: number }\n")
    Files.writeString(folder.resolve("a.ts"), "import {Point as P2} from './p';\nlet q: P2;\nq.y;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!

    // The alias P2 stands for Point, so q.y resolves to the property signature y in p.ts.
    assertEquals(PsiTreeUtil.findChildOfType(psi("p.ts"), TypeScriptPropertySignature::class.java),
                 PsiTreeUtil.findChildrenOfType(psi("a.ts"), JSReferenceExpression::class.java).single { it.text == "q.y" }.resolve())
  }

  @Test
  fun `a member resolves through a type alias and in a call's return type`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("shapes.ts"), "export interface Shape { area: number }\nexport function mk(): Shape { return null; }\n")
    // Pt is a local alias of Point, and S.mk() is a call whose declared return type is Shape from
    // shapes.ts.
    Files.writeString(folder.resolve("a.ts"), "import * as S from './shapes';\ninterface Point { x: number }\ntype Pt = Point;\nlet t: Pt;\nt.x;\nS.mk().area;\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun reference(text: String) = PsiTreeUtil.findChildrenOfType(psi("a.ts"), JSReferenceExpression::class.java).single { it.text == text }

    // The first property signature in a.ts is x in Point, which t reaches through the alias Pt.
    assertEquals(PsiTreeUtil.findChildOfType(psi("a.ts"), TypeScriptPropertySignature::class.java), reference("t.x").resolve())
    // The member area is looked up in Shape, the declared return type of mk, and not in the call
    // itself.
    assertEquals(PsiTreeUtil.findChildOfType(psi("shapes.ts"), TypeScriptPropertySignature::class.java), reference("S.mk().area").resolve())
  }

  @Test
  fun `the members of a namespace exported from another module resolve through its import`(@TempDir folder: Path) {
    // Tools declares the function cut and a nested namespace Edge that holds sharp.
    Files.writeString(folder.resolve("tools.ts"), "export namespace Tools { export function cut() {} export namespace Edge { export const sharp = 1; } }\n")
    // Tools is imported twice, once without an alias and once as T, and E is an import-equals
    // alias of the nested Edge.
    Files.writeString(folder.resolve("a.ts"), "import {Tools} from './tools';\nimport {Tools as T} from './tools';\nimport E = Tools.Edge;\nT.cut();\nE.sharp;\nTools.blunt();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val manager = PsiManager.getInstance(project)
    fun psi(name: String) = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(name))!!)!!
    fun reference(text: String) = PsiTreeUtil.findChildrenOfType(psi("a.ts"), JSReferenceExpression::class.java).single { it.text == text }

    // cut is the only function in tools.ts, so it is the first JSFunction found there.
    val cut = PsiTreeUtil.findChildOfType(psi("tools.ts"), JSFunction::class.java)!!
    assertEquals(cut, reference("T.cut").resolve())
    assertEquals(PsiTreeUtil.findChildOfType(psi("tools.ts"), JSVariable::class.java), reference("E.sharp").resolve())
    // Tools exports no blunt, so the reference resolves to null.
    assertEquals(null, reference("Tools.blunt").resolve())
    // In a.ts, only T.cut refers to cut; the search result holds that single reference text.
    assertEquals(listOf("T.cut"), ReferencesSearch.search(cut, LocalSearchScope(psi("a.ts"))).findAll().map { it.element.text })
  }
}
