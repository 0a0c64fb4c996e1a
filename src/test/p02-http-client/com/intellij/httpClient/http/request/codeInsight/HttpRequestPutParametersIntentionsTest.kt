package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.httpClient.converters.curl.CurlRequestBuilder
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpFormUrlencodedBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpQuery
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestPutParametersIntentionsTest {
  // The registered intentions on a query written on one line: "on separate lines" is
  // offered (with the query's caption) and breaks the line before each parameter; "on one line" is
  // not offered there, but is on the lines written.
  @Test
  fun `query parameters are put on separate lines`(@TempDir folder: Path) {
    val text = "GET http://localhost/items?a=1&b=2\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val intentions = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
    val separateLines = intentions.filterIsInstance<HttpRequestPutParametersOnSeparateLinesIntention>().single() as IntentionAction
    val oneLine = intentions.filterIsInstance<HttpRequestPutParametersOnOneLineIntention>().single() as IntentionAction
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val editor = PlainEditor(document, project, file, false).also { it.caretModel.moveToOffset(text.indexOf("b=2")) }

    assertEquals(listOf(true, false), listOf(separateLines, oneLine).map { it.isAvailable(project, editor, psiFile) })
    assertEquals("Put query parameters on separate lines", separateLines.text)
    separateLines.invoke(project, editor, psiFile)
    assertEquals("GET http://localhost/items?\n a=1&\n b=2\n", document.text)

    // the lines it writes go on with the query, where "on one line" is offered
    val query = PsiTreeUtil.findChildOfType(psiFile, HttpQuery::class.java)!!
    assertEquals(listOf("a=1", "b=2"), query.queryParameterList.map { it.text })
    editor.caretModel.moveToOffset(document.text.indexOf("b=2"))
    assertEquals(listOf(false, true), listOf(separateLines, oneLine).map { it.isAvailable(project, editor, psiFile) })
  }

  // A form body is read into its parameters as a query is: "on separate lines" is
  // offered on it (with the form's caption), and the lines it writes are still the form's
  // parameters, sent joined by '&'.
  @Test
  fun `form parameters are put on separate lines`(@TempDir folder: Path) {
    val text = "POST http://localhost/items\nContent-Type: application/x-www-form-urlencoded\n\nname=kit&qty=3\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("api.http"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val intentions = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
    val separateLines = intentions.filterIsInstance<HttpRequestPutParametersOnSeparateLinesIntention>().single() as IntentionAction
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    val editor = PlainEditor(document, project, file, false).also { it.caretModel.moveToOffset(text.indexOf("kit")) }

    assertEquals(true, separateLines.isAvailable(project, editor, psiFile))
    assertEquals("Put form parameters on separate lines", separateLines.text)
    separateLines.invoke(project, editor, psiFile)
    assertEquals(text.replace("&", "&\n "), document.text)

    val body = PsiTreeUtil.findChildOfType(psiFile, HttpFormUrlencodedBody::class.java)!!
    assertEquals(listOf("name=kit", "qty=3"), body.parameters.map { it.text })
    val request = PsiTreeUtil.getParentOfType(body, HttpRequest::class.java)!!
    val command = HttpRequestPsiConverter.convertFromHttpRequest(request, HttpRequestVariableSubstitutor.empty(), CurlRequestBuilder())
    assertTrue(command.endsWith("-d 'name=kit&qty=3'"), command)
  }
}
