/*
 * Parses .http text into PSI without an editor. Each call wraps the file in a fresh single-root
 * view provider and an HttpRequestPsiFile. That file builds its tree straight from the given text
 * with the request parser and the lexer on the default extension lexemes. Text-only parses use a
 * shared throwaway project.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.lexer.HttpClientExtensionLexemesDefaultManager
import com.intellij.httpClient.http.request.lexer.HttpRequestFileLexer
import com.intellij.httpClient.http.request.parser.HttpRequestFileParser
import com.intellij.httpClient.http.request.parser.HttpRequestParserDefinition
import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider
import com.intellij.psi.impl.source.tree.FileElement
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import host.HostProject
import java.nio.file.Files

/**
 * A .http file parsed with the lexer on the fixed method set (no request executors are installed
 * in tests).
 */
object HttpRequestTestFiles {
  /**
   * Created lazily once in a temporary directory, then shared by every test that uses this object.
   */
  val project: Project by lazy { HostProject(Files.createTempDirectory("http-client-test")) }

  fun parse(text: String): HttpRequestPsiFile =
    parse(project, LightVirtualFile("test.http", HttpRequestFileType.INSTANCE, text), text)

  /** A .http file on disk of [project], e.g. beside its environment files. */
  fun parse(project: Project, file: VirtualFile): HttpRequestPsiFile = parse(project, file, String(file.contentsToByteArray(), Charsets.UTF_8))

  /**
   * The tree is built from text and not from the file's document, which is why the on-disk
   * overload passes the contents it read as UTF-8.
   */
  private fun parse(project: Project, file: VirtualFile, text: String): HttpRequestPsiFile {
    val viewProvider = SingleRootFileViewProvider(PsiManager.getInstance(project), file, false)
    return object : HttpRequestPsiFile(viewProvider) {
      override fun buildTree(): FileElement {
        val builder = PsiBuilderImpl(project, HttpRequestParserDefinition(), HttpRequestFileLexer(HttpClientExtensionLexemesDefaultManager), text)
        val parsed = HttpRequestFileParser().parse(HttpRequestParserDefinition.HTTP_REQUEST_FILE_TYPE, builder)
        // The parser may return the file node itself; otherwise the builder wraps the result, and
        // either way the node is bound back to this PSI file.
        return ((parsed as? FileElement) ?: builder.toFileElement(parsed)).also { it.setPsi(this) }
      }
    }
  }
}
