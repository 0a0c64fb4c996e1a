package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.javascript.psi.resolve.ResolveProcessor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.ResolveState
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSModuleExportsProviderTest {
  private fun open(folder: Path, vararg files: Pair<String, String>): List<PsiFile> {
    val paths = files.map { Files.writeString(folder.resolve(it.first), it.second) }
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    return paths.map { PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(it)!!)!! }
  }

  private fun provider(name: String) = JSModuleExportsProvider.EP_NAME.extensionList.single { it.javaClass.simpleName == name }

  private class Collector(private val stopAfterFirst: Boolean = false) : JSModuleElementsProcessor {
    val elements = ArrayList<PsiElement>()
    override fun execute(element: PsiElement, state: ResolveState): Boolean {
      elements.add(element)
      return !stopAfterFirst
    }
  }

  private fun names(elements: List<PsiElement>) = elements.map { (it as? PsiNamedElement)?.name ?: it.text }

  // The registered ES6 provider gives an ES6 module's exported declarations, the names of its export lists and its
  // default export, not its local ones, and takes the modules it re-exports whole as further scopes
  @Test
  fun `an ES6 module exports its marked declarations and default, and re-exported modules are further scopes`(@TempDir folder: Path) {
    val (a, b) = open(folder, "a.js" to "export function f() {}\nfunction g() {}\nexport const c = 1;\nexport {g, c as d};\n" +
                                        "export {x as y} from \"./b\";\nexport default 42;\n",
                      "b.js" to "export * from \"./a\";\nexport * as ns from \"./a\";\nexport {x} from \"./a\";\n")
    val es6 = provider("ES6ModuleExportsProvider")
    val collector = Collector()
    assertTrue(es6.processExports(a, collector, false))
    assertEquals(listOf("f", "c", "g", "c as d", "x as y", "export default 42;"), names(collector.elements))
    assertEquals(listOf(a), es6.getAdditionalScopes(b))
    assertEquals(emptyList<PsiElement>(), es6.getAdditionalScopes(a))

    // a stopping processor: the result tells so, and the default export is still visited
    val stopping = Collector(stopAfterFirst = true)
    assertTrue(!es6.processExports(a, stopping, false))
    assertEquals(listOf("f", "export default 42;"), names(stopping.elements))
  }

  // CommonJS: members of exports and module.exports, only on a weak run; while a name is resolved, private-looking ones are skipped
  @Test
  fun `a CommonJS module exports the members of exports and module exports on a weak run`(@TempDir folder: Path) {
    val (c) = open(folder, "c.js" to "exports.foo = 1;\nexports._hidden = 2;\nmodule.exports.bar = 3;\n")
    val commonJS = provider("CommonJSModuleExportsProvider")
    val all = Collector()
    assertTrue(commonJS.processExports(c, all, true))
    assertEquals(setOf("foo", "_hidden", "bar"), names(all.elements).toSet())

    val strong = Collector()
    assertTrue(commonJS.processExports(c, strong, false))
    assertEquals(emptyList<PsiElement>(), strong.elements)

    val resolvingFoo = ES6PsiUtil.JSDelegatingModuleElementsProcessor(ResolveProcessor("foo"))
    commonJS.processExports(c, resolvingFoo, true)
    assertEquals(listOf("foo"), names(resolvingFoo.myDelegate.results))
    val resolvingHidden = ES6PsiUtil.JSDelegatingModuleElementsProcessor(ResolveProcessor("_hidden"))
    commonJS.processExports(c, resolvingHidden, true)
    assertEquals(emptyList<PsiElement>(), resolvingHidden.myDelegate.results)
  }

  // a name re-exported under an alias from a module that is also re-exported whole resolves to the declaration
  @Test
  fun `an alias re-exported from a module also re-exported whole resolves`(@TempDir folder: Path) {
    val (m) = open(folder, "m.js" to "export * from \"./a\";\nexport {x as y} from \"./a\";\n", "a.js" to "export function x() {}\n")
    assertEquals(listOf("x"), names(ES6PsiUtil.resolveSymbolInModule("y", m, m).map { it.element!! }))
  }
}
