/*
 * Lets a coroutine send a simple command to a language service and suspend until its answer
 * arrives. The answer is then passed to a suspending processor.
 */
@file:JvmName("JSLanguageServiceUtilKt")

package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand

import kotlinx.coroutines.future.asDeferred

suspend fun <T> JSLanguageServiceBase.sendCommandAsync(
  command: JSLanguageServiceSimpleCommand,
  processor: suspend (JSLanguageServiceAnswer) -> T?): T? {
  // The callback hands back the raw answer, so processing runs after the await inside the
  // coroutine. If sendCommand returns no future, the result is null and nothing is awaited.
  val future = sendCommand<Any?>(
    command) { _: JSLanguageServiceObject, r: JSLanguageServiceAnswer -> r }
    ?: return null
  // A null answer skips the processor and yields null.
  val answer = future.asDeferred().await() as JSLanguageServiceAnswer?
  return if (answer != null) processor(answer) else null
}
