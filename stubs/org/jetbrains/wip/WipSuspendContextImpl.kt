// Stand-in for the DevTools protocol client's suspend context: a pause of a Chromium or Node VM, its frames and the breakpoints hit.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Breakpoint
import com.google.gson.JsonObject
import com.intellij.util.ThreeState
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

class WipSuspendContextImpl(override val vm: Vm, val reason: String, private val callFrames: List<WipCallFrameImpl>,
                            override val breakpointsHit: List<Breakpoint>, exception: JsonObject? = null) : SuspendContext<WipCallFrame> {
  /** The thrown value of an exception pause: Debugger.paused's data, a RemoteObject with V8's `uncaught` flag. */
  override val exceptionData: ExceptionData? = exception?.let { data ->
    object : ExceptionData {
      override val exceptionValue = WipObjectValueImpl.toValue(vm as NodeWipVmImpl, data)

      override fun isUncaught(): ThreeState = data["uncaught"]?.let { ThreeState.fromBoolean(it.asBoolean) } ?: ThreeState.UNSURE

      override val exceptionMessage: String?
        get() = data["description"]?.asString ?: data["value"]?.asString
    }
  }

  override val topFrame: WipCallFrame?
    get() = callFrames.firstOrNull()

  override val script: Script?
    get() = callFrames.firstOrNull()?.script

  override val frames: Promise<Array<CallFrame>>
    get() = Promises.resolvedPromise(callFrames.toTypedArray<CallFrame>())
}
