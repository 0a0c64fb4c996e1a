/*
 * Checks the JS documentation customizer from the web symbols documentation extension point
 * against a function declared in a temporary a.js. The file is opened as a project through
 * Launcher before its PSI is looked up. Symbol and SourcedSymbol are the smallest web symbols the
 * customizer accepts. The second adds a PSI source, which is how the customizer reaches a
 * declaration. The plain one carries only a name and a kind, beside the context element passed
 * with it.
 */
package com.intellij.javascript.webSymbols.documentation

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.model.Pointer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.webSymbols.PsiSourcedWebSymbol
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.WebSymbolOrigin
import com.intellij.webSymbols.WebSymbolQualifiedKind
import com.intellij.webSymbols.documentation.WebSymbolDocumentation
import com.intellij.webSymbols.documentation.WebSymbolDocumentationCustomizer
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSWebSymbolDocumentationCustomizerTest {
  /**
   * Open so SourcedSymbol can extend it; its origin is empty and its pointer hands back the same
   * instance, so nothing but name and kind describes it.
   */
  private open class Symbol(override val name: String, override val qualifiedKind: WebSymbolQualifiedKind) : WebSymbol {
    override val origin: WebSymbolOrigin = WebSymbolOrigin.empty()
    override fun createPointer(): Pointer<out WebSymbol> = Pointer { this }
  }

  /**
   * Always of kind js/symbols, with the given PSI element as its source.
   */
  private class SourcedSymbol(name: String, override val source: PsiElement) : Symbol(name, WebSymbol.JS_SYMBOLS), PsiSourcedWebSymbol

  // The registered customizer fills an empty documentation of a JS symbol declared in code with the declaration's
  // definition, its doc comment's description and the file it is in; documentation that says more is kept; a symbol without
  // a declaration gets its name as the definition, for JS symbols and properties only.
  @Test
  fun `documentation of JS web symbols comes from their declaration`(@TempDir folder: Path) {
    val text = "/**\n * Adds two numbers.\n * @param {number} a the first\n */\nfunction add(a, b) {}\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.js"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val function = PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(file)!!, JSFunction::class.java)!!
    // single fails the test unless exactly one registered customizer is of this type.
    val customizer = WebSymbolDocumentationCustomizer.EP_NAME.extensionList.single { it is JSWebSymbolDocumentationCustomizer }

    val doc = customizer.customize(SourcedSymbol("add", function), null, WebSymbolDocumentation("add"))
    // The definition bolds the name and keeps the parameter list, the description is the comment's
    // text without its @param tag, and the location section gives only the file name.
    assertEquals(WebSymbolDocumentation("function <b>add</b>(a, b)", "Adds two numbers.",
                                        "<table class='sections'><tr><td valign='top' class='section'><p>Location:</td>" +
                                        "<td valign='top'>a.js</td></table>"), doc)
    val described = WebSymbolDocumentation("add", "Given.")
    // assertSame rather than assertEquals: when a description is already there, the customizer
    // must return the very instance it got.
    assertSame(described, customizer.customize(SourcedSymbol("add", function), null, described))

    val property = customizer.customize(Symbol("size", WebSymbol.JS_PROPERTIES), function, WebSymbolDocumentation("size"))
    // Tags are stripped before comparing, so "<b>size</b>" and plain "size" both pass; only the
    // text is checked.
    assertEquals("size", property.definition.replace(Regex("<[^>]*>"), ""))
    val element = WebSymbolDocumentation("my-element")
    // An html element keeps its documentation even when a context element is given.
    assertSame(element, customizer.customize(Symbol("my-element", WebSymbolQualifiedKind("html", "elements")), function, element))
    // A JS property with neither a source nor a context element is left unchanged too.
    assertSame(element, customizer.customize(Symbol("size", WebSymbol.JS_PROPERTIES), null, element))
  }
}
