// Stand-in for the DevTools protocol client's suspend context manager: pauses, resumes, steps and restarts frames of a Chromium or Node VM.
package org.jetbrains.wip

import com.google.gson.JsonObject
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext

class WipSuspendContextManagerImpl(private val vm: NodeWipVmImpl) : WipSuspendContextManager {
  @Volatile
  override var context: SuspendContext<WipCallFrame>? = null
    private set

  internal fun paused(params: JsonObject): WipSuspendContextImpl {
    val frames = params.getAsJsonArray("callFrames").map {
      val frame = it.asJsonObject
      WipCallFrameImpl(frame, vm.scriptManager.findScriptById(frame.getAsJsonObject("location")["scriptId"].asString) as WipScript?, vm)
    }
    val hit = params.getAsJsonArray("hitBreakpoints")?.mapNotNull { vm.breakpointManager.findById(it.asString) } ?: emptyList()
    val reason = params["reason"].asString
    val exception = if (reason == "exception" || reason == "promiseRejection") params.getAsJsonObject("data") else null
    val newContext = WipSuspendContextImpl(vm, reason, frames, hit, exception)
    context = newContext
    return newContext
  }

  internal fun resumed() {
    context = null
  }

  override fun suspend(): Promise<*> = vm.send("Debugger.pause")

  /**
   * The stepCount argument is ignored in this stub, so each call sends exactly one protocol
   * command.
   */
  override fun continueVm(stepAction: StepAction, stepCount: Int): Promise<*> = vm.send(when (stepAction) {
    StepAction.CONTINUE -> "Debugger.resume"
    StepAction.IN -> "Debugger.stepInto"
    StepAction.OVER -> "Debugger.stepOver"
    StepAction.OUT -> "Debugger.stepOut"
  })

  override val isRestartFrameSupported: Boolean
    get() = true

  override fun restartFrame(callFrame: WipCallFrame): Promise<Boolean> {
    val params = JsonObject()
    params.addProperty("callFrameId", callFrame.callFrameId)
    params.addProperty("mode", "StepInto")
    // V8 before 10 stays paused after the restart (its reply lists the frames left), and its step into stops at the frame's start
    return vm.send("Debugger.restartFrame", params).thenAsync { result ->
      if (result.getAsJsonArray("callFrames")?.isEmpty == false) vm.send("Debugger.stepInto").then { true } else Promises.resolvedPromise(true)
    }
  }

  override fun canRestartFrame(callFrame: CallFrame): Boolean = callFrame is WipCallFrame
}
