/*
 * Builds an "acme" web framework with its own HTML dialect and file type, and a context provider
 * that is on for paths containing "/app/". It then asks the registered HTML and SVG language
 * substitutors for a language. The context is registered first, naming the framework "acme". While
 * no framework with that id exists, the substitutor returns nothing and the dialect reports a
 * framework with an empty id. Once the framework is registered, the substitutor returns the
 * dialect and the dialect links to the framework. Nested finally blocks unregister each extension
 * and remove the dialect from HTML.
 */
package com.intellij.javascript.web.html

import com.intellij.javascript.web.WebFramework
import com.intellij.lang.Language
import com.intellij.lang.html.HTMLLanguage
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.LanguageSubstitutor
import com.intellij.webSymbols.context.WebSymbolsContextProvider
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class WebFrameworkHtmlLanguageSubstitutorTest {

  /**
   * A new dialect is made for each test instance, and the outer finally removes it from HTML.
   */
  private val dialect = WebFrameworkHtmlDialect("AcmeTemplateHtml")

  private val framework = object : WebFramework() {
    // The framework's HTML file type wraps the dialect; the test reads its language to check the
    // dialect is bound to this framework.
    val fileType = WebFrameworkHtmlFileType(dialect, "AcmeTemplate", "html")
    override val id = "acme"
    override val displayName = "Acme"
    override fun isOwnTemplateLanguage(language: Language) = language == dialect
    // Only HTML files get a type, so the SVG substitutor has nothing to offer.
    override fun getFileType(kind: SourceFileKind, file: VirtualFile, project: Project) =
      if (kind == SourceFileKind.HTML) fileType else null
  }

  // files under an "app" folder are in the acme framework's context
  private val context = object : WebSymbolsContextProvider {
    // index.html at the folder root fails this test, so it is outside the context.
    override fun isEnabled(file: VirtualFile, project: Project) = file.path.contains("/app/")
  }

  @Test
  fun `HTML files in a framework's context get its template dialect, other files keep their language`(@TempDir root: Path) {
    val app = Files.createDirectories(root.resolve("app"))
    // All three files have the same content, so only their paths and kinds decide the result.
    listOf(app.resolve("index.html"), app.resolve("logo.svg"), root.resolve("index.html")).forEach { Files.writeString(it, "<p></p>") }
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()
    val substitutors = ExtensionPointName<LanguageSubstitutor>("com.intellij.lang.substitutor").extensionList
    val html = substitutors.filterIsInstance<WebFrameworkHtmlLanguageSubstitutor>().single()
    val svg = substitutors.filterIsInstance<WebFrameworkSvgLanguageSubstitutor>().single()
    val template = fs.refreshAndFindFileByNioFile(app.resolve("index.html"))!!

    // no framework registered yet: the context's name finds none, and a dialect no framework owns falls back to a plain one
    Registry.registerExtension("com.intellij.webSymbols.context", context, mapOf("kind" to "framework", "name" to "acme"))
    // The context's "name" attribute "acme" ties it to a framework by id, and no such framework is
    // registered yet.
    try {
      assertNull(html.getLanguage(template, project))
      // With no framework owning it, the dialect falls back to a framework whose id is empty.
      assertEquals("", dialect.framework.id)

      Registry.registerExtension("com.intellij.javascript.web.framework", framework)
      try {
        // The same dialect instance is returned, and the lookup now binds it to the registered
        // framework.
        assertSame(dialect, html.getLanguage(template, project))
        assertSame(framework, dialect.framework)
        assertSame(framework, (framework.fileType.language as WebFrameworkHtmlDialect).framework)
        // outside the context, and for a kind of file the framework has no type for, nothing is substituted
        assertNull(html.getLanguage(fs.refreshAndFindFileByNioFile(root.resolve("index.html"))!!, project))
        // logo.svg is inside the context, but getFileType returns null for the SVG kind.
        assertNull(svg.getLanguage(fs.refreshAndFindFileByNioFile(app.resolve("logo.svg"))!!, project))
      }
      finally {
        // Unregistered in the inner finally, so the framework goes even when an assertion fails.
        Registry.unregisterExtension("com.intellij.javascript.web.framework", framework)
      }
    }
    finally {
      // The context is unregistered and the dialect removed from HTML on every path, so neither
      // stays for other tests.
      Registry.unregisterExtension("com.intellij.webSymbols.context", context)
      HTMLLanguage.INSTANCE.unregisterDialect(dialect)
    }
  }
}
