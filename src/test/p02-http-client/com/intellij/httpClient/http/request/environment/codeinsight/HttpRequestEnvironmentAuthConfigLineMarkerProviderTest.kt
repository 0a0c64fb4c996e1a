/*
 * Checks the gutter mark that the registered auth-configuration line marker provider puts on
 * OAuth2 configurations in http-client.env.json, and the force-new-token intention tied to it. A
 * loopback HttpServer's /token handler answers every call with the same token and refresh token
 * and records each form body. markers runs the provider over every PSI element of the file. The
 * first test clicks the single mark and waits for the auth tool window's tab. It checks that the
 * intention appears only once a token exists.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.sun.net.httpserver.HttpServer
import host.HostProject
import host.PlainEditor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import javax.swing.JPanel

class HttpRequestEnvironmentAuthConfigLineMarkerProviderTest {
  private val dir = Files.createTempDirectory("http-client-auth-config")
  private val project = HostProject(dir)
  private val tokenRequests = mutableListOf<String>()
  /**
   * The server starts when the instance is built; port 0 picks a free loopback port, read back
   * through server.address.port.
   */
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
    createContext("/token") { exchange ->
      tokenRequests += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
      val body = """{"access_token": "tok-1", "expires_in": 3600, "refresh_token": "r-1", "refresh_expires_in": 3600}"""
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(200, body.length.toLong())
      exchange.responseBody.use { it.write(body.toByteArray()) }
    }
    start()
  }

  @AfterEach
  fun stop() = server.stop(0)

  /**
   * Each call writes http-client.env.json in the project folder, replacing its earlier text.
   */
  private fun envFile(text: String): PsiFile {
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve("http-client.env.json"), text))!!
    return PsiManager.getInstance(project).findFile(file)!!
  }

  private fun markers(file: PsiFile): List<LineMarkerInfo<*>> {
    val provider = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
      .filterIsInstance<HttpRequestEnvironmentAuthConfigLineMarkerProvider>().single()
    // Visits every element of the file and keeps, in tree order, those for which the provider
    // returns a marker.
    return PsiTreeUtil.collectElements(file) { true }.mapNotNull { provider.getLineMarkerInfo(it) }
  }

  /**
   * Builds an editor on the file's document with the caret at offset and asks the intention
   * whether it applies there.
   */
  private fun forceIntentionAvailable(file: PsiFile, offset: Int): Boolean {
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<HttpRequestEnvironmentForceAuthConfigIntention>().single()
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project, file.virtualFile, false)
    editor.caretModel.moveToOffset(offset)
    return intention.isAvailable(project, editor, file)
  }

  // The gutter mark on an auth configuration of an environment file acquires its token
  // from the token endpoint and shows the flow's log; then the force-new-token intention is offered.
  @Test
  fun `the auth configuration gutter mark acquires a token`() {
    val text = """{"dev": {"host": "localhost:${server.address.port}", "id": "app", "Security": {"Auth": {"my-auth": {"Type": "OAuth2",
      "Grant Type": "Client Credentials", "Client ID": "{{id}}", "Client Secret": "s3cret", "Token URL": "http://{{host}}/token"}}}}}"""
    val file = envFile(text)
    // One character into the property name my-auth.
    val offset = text.indexOf("my-auth") + 1
    // With no token acquired yet, the intention is not offered.
    assertFalse(forceIntentionAvailable(file, offset))

    val marker = markers(file).single()
    // The mark sits on the quoted property name of the configuration.
    assertEquals("\"my-auth\"", marker.element?.text)
    @Suppress("UNCHECKED_CAST")
    (marker as LineMarkerInfo<PsiElement>).navigationHandler.navigate(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false), marker.element)
    // The flow finishes asynchronously, so the test polls every 50 ms for up to 20 seconds for a
    // tab in the auth tool window.
    val deadline = System.currentTimeMillis() + 20_000
    val tabs = { ToolWindowManager.getInstance(project).getToolWindow("HTTP Client Auth")?.contentManager?.contentsList.orEmpty() }
    while (tabs().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)

    assertEquals(listOf("Auth my-auth"), tabs().map { it.displayName })
    assertTrue(tokenRequests.single().contains("grant_type=client_credentials"), tokenRequests.toString())
    // After the token was acquired, the same caret position now offers the intention.
    assertTrue(forceIntentionAvailable(file, offset))
  }

  @Test
  fun `only configurations under Security Auth of an environment are marked`() {
    // Only b is marked: a is not under Security, c's value is a string, and d's Security is at the
    // top level rather than inside an environment.
    val file = envFile("""{"dev": {"Auth": {"a": {"Type": "OAuth2"}}, "Security": {"Auth": {"b": {"Type": "OAuth2"}, "c": "text"}}}, "Security": {"Auth": {"d": {}}}}""")
    assertEquals(listOf("\"b\""), markers(file).map { it.element?.text })
  }
}
