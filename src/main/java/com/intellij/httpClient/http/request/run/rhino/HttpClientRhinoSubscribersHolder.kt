/*
 * Lets JavaScript response-handler scripts running under Rhino subscribe callbacks to a streamed
 * HTTP response body, either as lines or as messages, with each subscription running as its own
 * coroutine. subscribe checks the script's callback and optional finish callback, names the
 * coroutine and records its Deferred in jobs. waitForSubscribers and cancelAll later walk that
 * list, so subscriptions must be registered before either is called. A script stops a subscription
 * early by calling the unsubscribe function, which throws SubscribeDisposer.Exception; the lines
 * subscriber catches it, wrapped by Rhino, and cancels its coroutine. SendOutputFunction lets a
 * script push a text reply into clientMessagesStream.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.run.transformToLines
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.ArrayUtil
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.FunctionObject
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.WrappedException

class HttpClientRhinoSubscribersHolder(
  internal val content: Flow<CommonClientResponseBody.TextStream.Message>,
  internal val indicator: ProgressIndicator,
  internal val clientMessagesStream: CommonClientResponseBody.TextStream.ClientMessagesStream?,
) {

  /**
   * Deferreds of the registered subscriptions in registration order; this is a plain ArrayList
   * that subscribe appends to and the wait and cancel methods iterate.
   */
  private val jobs: MutableList<Deferred<*>> = ArrayList()

  fun subscribeLines(
    coroutineScope: CoroutineScope,
    context: Context,
    scope: Scriptable,
    rawFunction: Any?,
    rawOnFinishFunction: Any?,
  ) {
    subscribe(coroutineScope, context, rawFunction, rawOnFinishFunction, "Response Lines Subscriber") { subscribeScope, function, onFinishFunction, coroutineName ->
      subscribeScope.async(coroutineName) {
        // Each subscription gets its own unsubscribe function, passed to the callback as the
        // second argument after the line text.
        val unsubscribe = createUnsubscribe(scope)
        try {
          // Line splitting stops once the progress indicator reports cancellation.
          content.transformToLines { indicator.isCanceled }
            .collect { message ->
              try {
                function.call(context, scope, scope, arrayOf(message.value, unsubscribe))
              }
              catch (e: WrappedException) {
                // Rhino wraps Java exceptions thrown from script-called Java methods in
                // WrappedException. Only the unsubscribe marker ends the subscription quietly, and
                // any other error propagates.
                if (e.cause is SubscribeDisposer.Exception) {
                  cancel()
                }
                else {
                  throw e
                }
              }
              // After the final message, cancel ends this coroutine so collection stops.
              if (message.last) {
                cancel()
              }
            }
        }
        finally {
          // Because it sits in finally, the finish callback runs on normal completion,
          // cancellation and failure alike.
          onFinishFunction?.call(context, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)
        }
      }
    }
  }

  fun subscribeMessages(
    coroutineScope: CoroutineScope,
    context: Context,
    scope: Scriptable,
    rawFunction: Any?,
    rawOnFinishFunction: Any?,
  ) {
    subscribe(coroutineScope, context, rawFunction, rawOnFinishFunction, "Response Messages Subscriber") { subscribeScope, function, onFinishFunction, coroutineName ->
      subscribeScope.async(coroutineName, block = HttpClientRhinoSubscribersHolderSubscribeMessagesClosure1x1(this, scope, onFinishFunction, context, function))
    }
  }

  private fun subscribe(
    coroutineScope: CoroutineScope,
    context: Context,
    function: Any?,
    onFinishFunction: Any?,
    name: String,
    jobFactory: (coroutineScope: CoroutineScope, function: Function, onFinishFunction: Function?, coroutineName: CoroutineName) -> Deferred<*>) {
    // A callback that is not a function registers nothing and returns silently.
    if (function !is Function) return
    // For example, an onFinish value equal to the string "undefined" becomes null, while any other
    // non-function value drops the whole subscription.
    val onFinishFunction = when {
      onFinishFunction is Function -> onFinishFunction
      isUndefined(onFinishFunction) -> null
      else -> return
    }
    val index = UNIQUE_ID.incrementAndGet()
    // The name joins the label, a process-wide counter and the callback source with whitespace
    // collapsed, for example "Response Lines Subscriber 3: function (l) { ... }".
    val coroutineName = CoroutineName("$name $index: ${context.decompileFunction(function, 0).replace("\\s+".toRegex(), " ")}")

    jobs += jobFactory(coroutineScope, function, onFinishFunction, coroutineName)
  }

  internal fun createUnsubscribe(scope: Scriptable): FunctionObject =
    FunctionObject("unsubscribe", SubscribeDisposer::class.java.getMethod("run"), scope)

  /**
   * Jobs are awaited in order and cancelled ones are skipped, but any other failure is rethrown
   * and ends the loop.
   */
  suspend fun waitForSubscribers() {
    jobs.forEach {
      try {
        it.await()
      }
      catch (ignored: CancellationException) {
      }
    }
  }

  /**
   * Cancels each job and waits for it to finish before moving to the next.
   */
  suspend fun cancelAll() {
    jobs.forEach {
      it.cancelAndJoin()
    }
  }

  // Backs the script's "unsubscribe" function: throwing stops the running subscriber
  internal object SubscribeDisposer {
    @JvmStatic
    fun run(): Unit = throw Exception
    object Exception : RuntimeException()
  }

  companion object {
    private val UNIQUE_ID = AtomicLong(0)

    private fun isUndefined(obj: Any?): Boolean = "undefined" == obj
  }

  inner class SendOutputFunction(private val clientMessagesStream: CommonClientResponseBody.TextStream.ClientMessagesStream,
                                 private val message: CommonClientResponseBody.TextStream.Message.Content) : BaseFunction() {
    /**
     * Only the first argument is used, converted with Context.toString, and with no arguments
     * nothing is sent. The tryEmit result is ignored, and the call always returns undefined.
     */
    override fun call(cx: Context?, scope: Scriptable?, thisObj: Scriptable?, args: Array<out Any?>?): Any {
      args?.firstOrNull()?.let {
        Context.toString(it)
      }?.let { clientMessage ->
        clientMessagesStream.stream.tryEmit(CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage(clientMessage, false, message))
      }
      return Undefined.instance
    }
  }
}
