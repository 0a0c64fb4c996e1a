/*
 * Asks the documentation provider registered for a file's language to render functions written in
 * JavaScript, Flow and TypeScript files. The functions helper writes one file, opens its folder
 * with Launcher.run and looks up the provider by that file's language. It returns the provider
 * with the file's functions in tree order, and each test checks the generated HTML with
 * startsWith, contains or an exact match.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.lang.LanguageExtension
import com.intellij.lang.documentation.DocumentationProvider
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JavaScriptDocumentationProviderTest {
  private fun functions(folder: Path, name: String, text: String): Pair<DocumentationProvider, List<JSFunction>> {
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve(name), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile: PsiFile = PsiManager.getInstance(project).findFile(file)!!
    // The provider is looked up by the PSI file's language, so a .js.flow file can get a different
    // provider than a .js file.
    val provider = LanguageExtension<DocumentationProvider>("com.intellij.lang.documentationProvider").forLanguage(psiFile.language)
    return provider to PsiTreeUtil.findChildrenOfType(psiFile, JSFunction::class.java).toList()
  }

  // The registered provider shows a function's definition with the types its doc comment gives (an optional
  // parameter marked, the return type), the description, and the parameters' sections (default value, documented
  // options of a parameter), returns and throws; a function without a comment shows its definition alone.
  @Test
  fun `documentation of a function names its documented parameters and return type`(@TempDir folder: Path) {
    // b is optional with a default of 1, and opts.url documents a field of opts; function plain
    // has no comment.
    val text = "/**\n * Adds two numbers.\n * @param {number} a - the first\n * @param {number} [b=1] the second\n" +
               " * @param {Object} opts\n * @param {string} opts.url where to\n" +
               " * @returns {number} the sum\n * @throws {Error} on overflow\n */\nfunction add(a, b, opts) {\n  return a + b;\n}\n" +
               "function plain(x) {}\n"
    val (provider, functions) = functions(folder, "a.js", text)
    // The original element is null, and the !! requires a rendered document.
    val doc = provider.generateDoc(functions[0], null)!!

    // The types come from the param tags: [b=1] renders as b?: number, and @returns supplies the
    // final number.
    assertTrue(doc.startsWith("<div class='definition'><pre>function <b>add</b>(a: number, b?: number, opts: Object): number</pre></div>" +
                              "<div class='content'>Adds two numbers.</div>"), doc)
    // The default value appears after b's description, and the url field is listed under opts.
    assertTrue(doc.contains("<code>a</code> &ndash; the first<p><code>b</code> &ndash; the second<p>Default value: <code>1</code>" +
                            "<p><code>opts</code> &ndash; <code>url</code> &ndash; where to</td>"), doc)
    assertTrue(doc.contains("<td valign='top'>the sum</td>") && doc.contains("<code>Error</code> &ndash; on overflow"), doc)
    // Without a comment the output is only the definition, and x has no type.
    assertEquals("<div class='definition'><pre>function <b>plain</b>(x)</pre></div>", provider.generateDoc(functions[1], null))
  }

  // A Flow file's registered provider shows the types annotated in the code.
  @Test
  fun `documentation of a Flow function shows its annotated types`(@TempDir folder: Path) {
    // The .js.flow extension is what makes the language lookup choose the Flow provider.
    val (provider, functions) = functions(folder, "c.js.flow", "function f(a: number, b?: string): boolean { return true; }\n")

    assertTrue(provider is FlowJSDocumentationProvider)
    assertEquals("<div class='definition'><pre>function <b>f</b>(a: number, b?: string): boolean</pre></div>", provider.generateDoc(functions[0], null))
  }

  // A TypeScript function with eight signatures links five others and counts the two left out.
  @Test
  fun `overloads beyond the limit are counted`(@TempDir folder: Path) {
    // Seven declarations, f(a: T1) through f(a: T7), plus the implementation make eight
    // signatures; functions[0] is the T1 overload.
    val text = (1..7).joinToString("") { "function f(a: T$it): void;\n" } + "function f(a: any) {}\n"
    val (provider, functions) = functions(folder, "b.ts", text)
    val doc = provider.generateDoc(functions[0], null)!!

    assertTrue(doc.contains("<code>f(a: T1)</code>, <br> "), doc)
    // Of the seven signatures besides the documented one, five are linked.
    assertEquals(5, Regex("<a href=").findAll(doc).count(), doc)
    // Seven minus the five links leaves 2 counted at the end.
    assertTrue(doc.endsWith(", <br> 2 more overloads</div>"), doc)
  }
}
