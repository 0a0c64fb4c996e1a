/*
 * Runs the request block in the given scope and sends any Throwable it throws to the interaction's
 * handleException instead of rethrowing it.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import kotlinx.coroutines.CoroutineScope

internal class AbstractAIInplaceCodeGenerationInteractionLaunchRequestClosure(
  private val block: suspend CoroutineScope.() -> Unit,
  private val interaction: AbstractAIInplaceCodeGenerationInteraction
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      scope.block()
    }
    catch (t: Throwable) {
      interaction.handleException(t)
    }
  }
}
