/*
 * Adds a run gutter icon to certain property keys in Swagger-like specification files. getInfo
 * asks isAccepted, which checks the element kind, key status, unquoted key text and finally the
 * containing file. On success it returns an Info with the run icon, a localized tooltip and every
 * registered executor action.
 */
package com.intellij.swagger.core.providers

import com.intellij.execution.lineMarker.ExecutorAction
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerConstants
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.swagger.core.reference.isPropertyKey

class SwRunLineMarkerProvider : RunLineMarkerContributor() {
  override fun getInfo(psiElement: PsiElement): Info? {
    if (!isAccepted(psiElement)) return null

    return Info(
      AllIcons.RunConfigurations.TestState.Run,
      { SwaggerBundle.message("action.run.codegen.title") },
      *ExecutorAction.getActions()
    )
  }

  private fun isAccepted(psiElement: PsiElement): Boolean {
    // Only leaf elements pass, so the marker attaches to the key token itself.
    if (psiElement !is LeafPsiElement) return false
    if (!isPropertyKey(psiElement)) return false

    // Stripping quotes lets quoted and unquoted spellings of a key match alike.
    val name = StringUtil.unquoteString(psiElement.text)
    // A key listed in ALLOWED_IDENTIFIERS is accepted, and only in a specification file.
    if (!SwaggerConstants.ALLOWED_IDENTIFIERS.contains(name)) return false

    // The file check comes last, after the cheaper text checks have rejected most keys.
    val file = psiElement.containingFile
    return detectIsSwaggerLikeSpecificationFile(file, true)
  }
}
