/*
 * Puts an edit gutter icon on JSON string literals whose parent matches hasCertificatePattern,
 * when isSetSecretAvailable allows it; clicking the icon hands the literal to invokeSetSecret. The
 * tooltip and the accessible name use the same message, and getName and getIcon describe the
 * marker in settings.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.icons.AllIcons
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.NlsContexts
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import javax.swing.Icon

class HttpRequestEnvironmentSetSecretLineMarkerProvider : LineMarkerProviderDescriptor() {
  /**
   * Built anew on every access; the cast narrows the pattern type back after withParent.
   */
  private val elementPattern: PsiElementPattern.Capture<JsonStringLiteral>
    get() = PlatformPatterns.psiElement(JsonStringLiteral::class.java).withParent(hasCertificatePattern) as PsiElementPattern.Capture<JsonStringLiteral>

  override fun getName(): @NlsContexts.ListItem String {
    return RestClientBundle.message("http.request.env.ssl.passphrase.line.marker")
  }

  override fun getIcon(): Icon {
    return AllIcons.Actions.Edit
  }

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    if (!elementPattern.accepts(element)) return null
    if (!isSetSecretAvailable(element)) return null

    // Anchors the marker on the literal's first child, a leaf, falling back to the literal itself
    // when it has no children; the click still acts on the whole literal.
    val m = element.firstChild ?: element

    return LineMarkerInfo(
      m,
      m.textRange,
      AllIcons.Actions.Edit,
      { return@LineMarkerInfo RestClientBundle.message("http.request.secrets.intention.text",
                                                       RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name")) },
      { _, _ -> invokeSetSecret(element) },
      GutterIconRenderer.Alignment.CENTER,
      { RestClientBundle.message("http.request.secrets.intention.text",
                                 RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name")) }
    )
  }
}
