// Stand-in for the script debugger's SuspendContextManager: pauses and continues a VM and keeps its current pause.
package org.jetbrains.debugger

import org.jetbrains.concurrency.Promise

interface SuspendContextManager<CALL_FRAME : CallFrame> {
  val context: SuspendContext<CALL_FRAME>?

  val contextOrFail: SuspendContext<CALL_FRAME>
    get() = context ?: throw IllegalStateException("Not paused")

  fun suspend(): Promise<*>

  fun continueVm(stepAction: StepAction, stepCount: Int = 1): Promise<*>

  fun setOverlayMessage(message: String?) {
  }

  val isContextObsolete: Boolean
    get() = false

  fun restartFrame(callFrame: CALL_FRAME): Promise<Boolean>

  fun canRestartFrame(callFrame: CallFrame): Boolean
}
