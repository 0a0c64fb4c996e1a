package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.ide.DataManager
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Intention on the name of an auth configuration (Security.Auth.<name>) in an environment file that
 * acquires a token for it, as the gutter mark's action does; [text] null shows the family name.
 */
abstract class AbstractHttpRequestEnvironmentAuthConfigIntention(text: String?) : BaseIntentionAction() {
  init {
    text?.let { setText(it) }
  }

  abstract fun getRefresh(): Boolean

  abstract fun isAvailable(authProperty: JsonProperty): Boolean

  override fun getText(): String = super.getText().ifEmpty { familyName }

  override fun startInWriteAction(): Boolean = false

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean {
    if (editor == null || file !is JsonFile) return false
    val property = getAuthPropertyNameLeaf(file, editor)?.parent?.parent as? JsonProperty ?: return false
    return isAuthProperty(property) && isAvailable(property)
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
    if (editor == null) return
    val element = getAuthPropertyNameLeaf(file, editor) ?: return
    ActionUtil.invokeAction(AcquireTokenForConfigAction(element, getRefresh()),
                            DataManager.getInstance().getDataContext(editor.contentComponent),
                            ActionPlaces.UNKNOWN, null, null)
  }

  /**
   * The leaf at the caret when it is inside the name of a property.
   */
  private fun getAuthPropertyNameLeaf(file: PsiFile, editor: Editor): PsiElement? {
    val element = file.findElementAt(editor.caretModel.offset) ?: return null
    val property = element.parent?.parent as? JsonProperty ?: return null
    return if (property.nameElement == element.parent) element else null
  }
}
