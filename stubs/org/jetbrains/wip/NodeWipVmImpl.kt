// Stand-in for the DevTools protocol client's Node VM: sends protocol commands over the inspector websocket and turns its events into debug events.
package org.jetbrains.wip

import com.google.gson.JsonObject
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.AttachStateManager
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Vm
import org.jetbrains.wip.protocol.WipRequest
import java.net.http.WebSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class NodeWipVmImpl(override val debugListener: DebugEventListener, private val onClose: () -> Unit) : NodeWipVm {
  @Volatile
  internal var webSocket: WebSocket? = null

  private val lastId = AtomicInteger()
  private val callbacks = ConcurrentHashMap<Int, AsyncPromise<JsonObject>>()

  @Volatile
  private var attached = true

  override val attachStateManager: AttachStateManager = object : AttachStateManager {
    override fun detach(): Promise<*> {
      attached = false
      return send("Debugger.disable")
    }

    override val isAttached: Boolean
      get() = attached
  }

  /**
   * This stub's VM has no evaluation context of its own, so expressions can be evaluated only
   * through a paused frame's context.
   */
  override val evaluateContext: EvaluateContext? = null

  override val scriptManager: WipScriptManagerImpl = WipScriptManagerImpl(this)

  override val breakpointManager: WipBreakpointManagerImpl = WipBreakpointManagerImpl(this)

  override val suspendContextManager: WipSuspendContextManagerImpl = WipSuspendContextManagerImpl(this)

  override val childVMs: MutableList<Vm> = mutableListOf()

  override val workerManager: WipWorkerManager = object : WipWorkerManager {
    override val workerList: List<Vm>
      get() = childVMs
  }

  override val commandProcessor: WipCommandProcessor = object : WipCommandProcessor {
    override fun <RESULT> send(request: WipRequest<RESULT>): Promise<RESULT> =
      send(request.methodName, request.params).then { request.readResult(it) }
  }

  override val cssManager: WipCssManagerImpl = WipCssManagerImpl(this)

  /** Sends a command; the promise gets the command's result, or the protocol's error message. */
  fun send(method: String, params: JsonObject = JsonObject()): Promise<JsonObject> {
    val id = lastId.incrementAndGet()
    val result = AsyncPromise<JsonObject>()
    val socket = webSocket ?: return Promises.rejectedPromise("Not connected")
    callbacks[id] = result
    val message = JsonObject()
    message.addProperty("id", id)
    message.addProperty("method", method)
    message.add("params", params)
    synchronized(socket) {
      socket.sendText(message.toString(), true).join()
    }
    return result
  }

  internal fun messageReceived(message: JsonObject) {
    val id = message["id"]
    if (id != null) {
      val callback = callbacks.remove(id.asInt) ?: return
      val error = message.getAsJsonObject("error")
      if (error == null) callback.setResult(message.getAsJsonObject("result") ?: JsonObject()) else callback.setError(error["message"].asString)
      return
    }
    val params = message.getAsJsonObject("params") ?: JsonObject()
    when (message["method"]?.asString) {
      "Debugger.scriptParsed" -> {
        val script = scriptManager.scriptParsed(params)
        debugListener.scriptAdded(this, script, params["sourceMapURL"]?.asString?.ifEmpty { null })
      }
      "Debugger.paused" -> debugListener.suspended(suspendContextManager.paused(params))
      "Debugger.resumed" -> {
        suspendContextManager.resumed()
        debugListener.resumed(this)
      }
      "Debugger.breakpointResolved" -> breakpointManager.breakpointResolved(params)
      "CSS.styleSheetAdded" -> cssManager.styleSheetAdded(params.getAsJsonObject("header"))
      // Node waits for the debugger to disconnect once its script has run to the end.
      "Runtime.executionContextDestroyed" -> {
        webSocket?.sendClose(WebSocket.NORMAL_CLOSURE, "")
        closed()
      }
      "Runtime.executionContextsCleared" -> {
        scriptManager.clear()
        debugListener.scriptsCleared()
      }
    }
  }

  internal fun closed() {
    webSocket = null
    for (callback in callbacks.values) callback.setError("Connection closed")
    callbacks.clear()
    onClose()
  }
}
