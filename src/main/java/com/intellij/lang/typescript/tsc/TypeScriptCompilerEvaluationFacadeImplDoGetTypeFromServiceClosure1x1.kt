/*
 * Wraps a request for the type at a file range as a suspendable function of a coroutine scope.
 * When invoked, it looks up the default compiler service for the facade's project, sends a
 * TypeScriptGetElementTypeCommand built from the stored args, and suspends until the reply. The
 * reply is handled by a handler object that is given the facade and the element.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.service.sendCommandAsync
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileRangeRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommand
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

internal class TypeScriptCompilerEvaluationFacadeImplDoGetTypeFromServiceClosure1x1(
  private val facade: TypeScriptCompilerEvaluationFacadeImpl,
  private val args: TypeScriptFileRangeRequestArgs,
  private val element: PsiElement,
) : suspend (CoroutineScope) -> JSType? {

  override suspend fun invoke(scope: CoroutineScope): JSType? {
    val service = TypeScriptCompilerService.getDefaultService(facade.project)

    // Send and wait for the response
    return service.sendCommandAsync(
      TypeScriptGetElementTypeCommand(args),
      TypeScriptCompilerEvaluationFacadeImplDoGetTypeFromServiceClosure1x1x1(facade, element))
  }
}
