/*
 * Collects the holder's message stream for one script subscriber. Each content message is passed
 * to the subscriber together with a shared unsubscribe function. A non-content message cancels the
 * scope. If the subscriber throws the disposer exception, it arrives wrapped by Rhino and cancels
 * the scope instead of failing; any other wrapped exception propagates. The on-finish function
 * runs with no arguments in every case.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.util.ArrayUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.WrappedException

/**
 * Hands each received message of the stream to the script's subscriber, with an `unsubscribe`
 * function; the on-finish callback runs whichever way the subscription ends.
 */
internal class HttpClientRhinoSubscribersHolderSubscribeMessagesClosure1x1(
  private val holder: HttpClientRhinoSubscribersHolder,
  private val scope: Scriptable,
  private val onFinishFunction: Function?,
  private val context: Context,
  private val function: Function,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(coroutineScope: CoroutineScope) {
    // One unsubscribe function is created per subscription and reused for all messages.
    val unsubscribe = holder.createUnsubscribe(scope)
    try {
      holder.content.collect { message ->
        if (message is CommonClientResponseBody.TextStream.Message.Content) {
          try {
            function.call(context, scope, scope, arrayOf(message.value, unsubscribe))
          }
          catch (e: WrappedException) {
            // Only a disposer exception inside the wrapper is treated as a request to stop.
            if (e.cause is HttpClientRhinoSubscribersHolder.SubscribeDisposer.Exception) {
              coroutineScope.cancel()
            }
            else {
              throw e
            }
          }
        }
        else {
          // Any message that is not content ends the subscription.
          coroutineScope.cancel()
        }
      }
    }
    finally {
      // Runs even when the subscriber threw or the scope was cancelled.
      onFinishFunction?.call(context, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)
    }
  }
}
