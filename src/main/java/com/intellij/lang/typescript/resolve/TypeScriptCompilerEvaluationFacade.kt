/*
 * Declares a project service that turns JSON bodies or PSI elements into JSType values, obtained
 * through getInstance, which returns null when none is registered or it reports itself disabled.
 */
package com.intellij.lang.typescript.resolve

import com.google.gson.JsonObject
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmStatic

@ApiStatus.Internal
interface TypeScriptCompilerEvaluationFacade {

  fun isEnabled(): Boolean
  /**
   * Being a suspend function, this can only be called from a coroutine or another suspend
   * function.
   */
  suspend fun deserializeType(body: JsonObject): JSType?
  fun getTypeFromService(element: PsiElement): JSType?

  companion object {
    /** Returns the registered facade only when it is enabled. */
    @JvmStatic
    fun getInstance(project: Project): TypeScriptCompilerEvaluationFacade? {
      // isEnabled is checked on every lookup, so a registered facade that reports itself disabled
      // is not returned.
      return project.serviceOrNull<TypeScriptCompilerEvaluationFacade>()?.takeIf { it.isEnabled() }
    }
  }
}
