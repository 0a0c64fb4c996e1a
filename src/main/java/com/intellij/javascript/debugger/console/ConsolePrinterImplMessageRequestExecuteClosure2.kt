/*
 * Runs the build step of one message request against the builder it was given, as a suspendable
 * function of a coroutine scope.
 */
package com.intellij.javascript.debugger.console

import kotlinx.coroutines.CoroutineScope

/** Builds a requested message into its builder. */
internal class ConsolePrinterImplMessageRequestExecuteClosure2(private val request: ConsolePrinterImpl.MessageRequest,
                                                               private val messageBuilder: ConsoleMessageBuilder) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    request.buildMessage(messageBuilder)
  }
}
