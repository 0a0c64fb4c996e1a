/*
 * Picks one member name as a candidate replacement for a reference. Each non-special name is
 * scored through the priority provider, and the names are sorted from lowest score to highest. The
 * first name that passes both the score threshold and an arity match against the member scope is
 * returned, with its score, or null if none passes.
 */
package com.intellij.ml.llm.kotlin.completion

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.kotlin.incremental.components.NoLookupLocation
import org.jetbrains.kotlin.name.Name
import org.jetbrains.kotlin.resolve.calls.components.isVararg
import org.jetbrains.kotlin.resolve.scopes.MemberScope

@Suppress("DuplicatedCode")
internal class KotlinBlockInlineCodeCompletionProcessCreateProcessorTryFixReferencesInBlockNameAndScoreClosure1x1(
  private val memberNames: Set<Name>,
  private val priorityProvider: suspend (String) -> Double,
  private val memberScope: MemberScope,
  private val valueArguments: Int,
  private val lambdaArguments: Int,
) : suspend (CoroutineScope) -> Pair<Name, Double>? {

  override suspend fun invoke(scope: CoroutineScope): Pair<Name, Double>? {
    // Names are scored one at a time, because each provider call is suspended in turn inside map.
    return memberNames.filterNot { name: Name -> name.isSpecial }
      .map { name ->
        val predict = priorityProvider(name.asString())
        logger.info("Resolve candidate: name: $name, score: $predict")
        name to predict
      }
      .sortedBy { it.second }
      .firstOrNull { (name, score) ->
        !(score > -0.4) && memberScope.getContributedFunctions(name, NoLookupLocation.FROM_BACKEND)
          .firstOrNull {
            // A function fits when its last parameter is vararg, or when its parameter count
            // equals the value arguments plus the lambda arguments.
            it.valueParameters.lastOrNull()?.isVararg == true || it.valueParameters.size == valueArguments + lambdaArguments
          } != null
      }
  }
}
