/*
 * Adapts a suspend block that has a CoroutineScope receiver into a function taking the scope as
 * its argument.
 */
package com.intellij.ml.llm.vcs

import kotlinx.coroutines.CoroutineScope

class LLMRewordCommitActionLaunchJobClosure(
    private val block: suspend CoroutineScope.() -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.block()
    }
}
