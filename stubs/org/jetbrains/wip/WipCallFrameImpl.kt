// Stand-in for the DevTools protocol client's call frame: one frame of a paused Chromium or Node VM, as Debugger.paused describes it.
package org.jetbrains.wip

import com.google.gson.JsonObject
import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.values.Value

class WipCallFrameImpl(frame: JsonObject, val script: WipScript?, private val vm: NodeWipVmImpl? = null) : WipCallFrame {
  override val callFrameId: String = frame["callFrameId"].asString

  private val location = frame.getAsJsonObject("location")

  override val line: Int = location["lineNumber"].asInt

  override val column: Int = location["columnNumber"]?.asInt ?: 0

  override val functionName: String? = frame["functionName"].asString.ifEmpty { null }

  /** The frame's scope chain; none without a VM to read them from. */
  override val variableScopes: List<Scope> =
    if (vm == null) emptyList() else frame.getAsJsonArray("scopeChain")?.map { WipScopeImpl(vm, it.asJsonObject) } ?: emptyList()

  /** Evaluates by Debugger.evaluateOnCallFrame; an exception the expression throws is the result, marked thrown. */
  override val evaluateContext: EvaluateContext = object : EvaluateContext {
    override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: Project?): Promise<EvaluateResult> {
      val vm = vm ?: return Promises.rejectedPromise("No VM to evaluate in")
      val params = JsonObject()
      params.addProperty("callFrameId", callFrameId)
      params.addProperty("expression", expression)
      params.addProperty("silent", !enableBreak)
      return vm.send("Debugger.evaluateOnCallFrame", params).then {
        EvaluateResult(WipObjectValueImpl.toValue(vm, it.getAsJsonObject("result")), it.has("exceptionDetails"))
      }
    }
  }

  override val isFromAsyncStack: Boolean
    get() = false

  /** The value the function is about to return, given while the frame is paused at its return. */
  override val returnValue: Value? = frame.getAsJsonObject("returnValue")?.let { remote -> vm?.let { WipObjectValueImpl.toValue(it, remote) } }

  /** The function's start, the same for this frame across pauses. */
  override val equalityObject: Any = frame.getAsJsonObject("functionLocation")?.toString() ?: "${location["scriptId"].asString}:$functionName"

  override fun toString(): String = "$functionName ${script?.url}:$line:$column"
}
