package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestBodyInjectorTest {
  /** Keeps each injected fragment as its language and the text the language sees. */
  private class RecordingRegistrar : MultiHostRegistrar {
    val injected = mutableListOf<String>()
    private var language: Language? = null
    private val text = StringBuilder()

    override fun startInjecting(language: Language): MultiHostRegistrar = apply { this.language = language; text.clear() }

    override fun addPlace(prefix: String?, suffix: String?, host: PsiLanguageInjectionHost, rangeInsideHost: TextRange): MultiHostRegistrar =
      apply { text.append(prefix.orEmpty()).append(rangeInsideHost.substring(host.text)).append(suffix.orEmpty()) }

    override fun doneInjecting() {
      injected += "${language!!.id}: $text"
    }
  }

  // The registered injector puts JSON into a body by its Content-Type (a variable stands
  // as its value), GraphQL and JSON into a GRAPHQL query and its variables, and the body's language
  // into each WEBSOCKET message on its own.
  @Test
  fun `languages are injected into request bodies`(@TempDir folder: Path) {
    val file = Files.writeString(folder.resolve("api.http"), """
      POST http://localhost/items
      Content-Type: application/json

      {"user": "{{user}}"}

      ###
      GRAPHQL http://localhost/graphql

      query { hello }

      {"a": 1}

      ###
      WEBSOCKET ws://localhost/ws
      Content-Type: application/json

      {"n": 1}
      === wait-for-server
      {"n": 2}
    """.trimIndent())
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!) as HttpRequestPsiFile
    val injector = ExtensionPointName<MultiHostInjector>("com.intellij.multiHostInjector").extensionList.filterIsInstance<HttpRequestBodyInjector>().single()

    val injected = PsiTreeUtil.findChildrenOfType(psiFile, HttpRequestMessagesGroup::class.java).map { group ->
      RecordingRegistrar().also { injector.getLanguagesToInject(it, group) }.injected.map { it.trimEnd() }
    }

    assertEquals(listOf("JSON: {\"user\": \"user\"}"), injected[0])
    assertEquals(listOf("JSON: {\"a\": 1}", "GraphQL: query { hello }"), injected[1])
    // the WebSocket messages one by one; the Content-Type injection of the whole body follows them
    assertEquals(listOf("JSON: {\"n\": 1}", "JSON: {\"n\": 2}"), injected[2].take(2))
  }
}
