/*
 * Caret-based intention offering the same set-secret action as the gutter marker: available in a
 * JSON file when the caret element lies anywhere inside hasCertificatePattern and
 * isSetSecretAvailable agrees, then invoke repeats the caret lookup and calls invokeSetSecret.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class HttpRequestEnvironmentSetSecuredValueIntention : BaseIntentionAction() {
  private val securedValuePattern: PsiElementPattern.Capture<PsiElement>
    get() = PlatformPatterns.psiElement().inside(hasCertificatePattern)

  override fun getFamilyName(): @IntentionFamilyName String = RestClientBundle.message("http.request.secrets.intention.family.name")

  /**
   * The platform does not wrap invoke in a write action, so invokeSetSecret runs outside one.
   */
  override fun startInWriteAction(): Boolean = false

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean {
    if (editor == null) return false
    if (file !is JsonFile) return false

    val curElement = file.findElementAt(editor.caretModel.offset)
    // A null element at the caret, such as past the end of the file, makes the intention
    // unavailable.
    if (curElement?.let { securedValuePattern.accepts(it) } != true) return false

    if (!isSetSecretAvailable(curElement)) return false

    // Sets the displayed text as a side effect of the availability check, naming the SSL
    // passphrase.
    text = RestClientBundle.message("http.request.secrets.intention.text",
                                    RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"))

    return true
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
    if (editor == null) return
    invokeSetSecret(file.findElementAt(editor.caretModel.offset))
  }
}
