/*
 * Checks the intention and gutter mark offered for an SSL client certificate whose
 * hasCertificatePassphrase flag is set. envFile writes one environment with an SSLConfiguration
 * under the given file name. It returns the file and the offset of the flag's value. available
 * places the caret there and returns the intention only when it applies. A true flag in the
 * private file gets both. A false flag, or the same configuration in the public file, gets no
 * intention.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.HostProject
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class HttpRequestEnvironmentSetSecuredValueIntentionTest {
  private val dir = Files.createTempDirectory("http-client-secrets")
  private val project = HostProject(dir)

  private fun envFile(name: String, passphrase: Boolean): Pair<PsiFile, Int> {
    val text = """{"dev": {"SSLConfiguration": {"clientCertificate": "cert.pem", "hasCertificatePassphrase": $passphrase}}}"""
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve(name), text))!!
    // Offset of the literal true or false, found by searching for the value followed by the
    // closing brace of SSLConfiguration.
    return PsiManager.getInstance(project).findFile(file)!! to text.indexOf("$passphrase}")
  }

  private fun available(file: PsiFile, offset: Int): IntentionAction? {
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList
      .filterIsInstance<HttpRequestEnvironmentSetSecuredValueIntention>().single()
    val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file.virtualFile)!!, project, file.virtualFile, false)
    editor.caretModel.moveToOffset(offset)
    // Returns null when the intention does not apply, so callers can read its text or compare with
    // null.
    return intention.takeIf { it.isAvailable(project, editor, file) }
  }

  // In a private environment file, a certificate declared with a passphrase gets the
  // registered set-passphrase intention and a gutter mark on its property.
  @Test
  fun `a certificate with a passphrase in a private env file offers to set the secret`() {
    val (file, offset) = envFile("http-client.private.env.json", true)

    assertEquals("Set SSL certificate passphrase", available(file, offset)?.text)
    val marker = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
      .filterIsInstance<HttpRequestEnvironmentSetSecretLineMarkerProvider>().single()
    // Runs the provider over every PSI element and keeps the text of each marked element, so only
    // the flag's property name should remain.
    val marked = PsiTreeUtil.collectElements(file) { true }.mapNotNull { marker.getLineMarkerInfo(it)?.element?.text }
    assertEquals(listOf("\"hasCertificatePassphrase\""), marked)
  }

  @Test
  fun `no secret is offered without a passphrase or in a public env file`() {
    val (withoutPassphrase, offset) = envFile("http-client.private.env.json", false)
    // The same certificate with the flag false gets no intention, even in the private file.
    assertFalse(available(withoutPassphrase, offset) != null)
    val (publicFile, publicOffset) = envFile("http-client.env.json", true)
    assertTrue(available(publicFile, publicOffset) == null)
  }
}
