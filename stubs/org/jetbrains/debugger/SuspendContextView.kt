// Stand-in for the script debugger's SuspendContextView: the paused state of one or more VMs, each a thread of the session.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.debugger.frame.CallFrameView
import java.util.concurrent.ConcurrentHashMap

open class SuspendContextView(protected val debugProcess: MultiVmDebugProcess,
                              activeStack: ExecutionStackView,
                              activeVm: Vm) : XSuspendContext() {
  private val stacks: MutableMap<Vm, ExecutionStackView> = ConcurrentHashMap()

  @Volatile
  var activeVm: Vm = activeVm
    private set

  init {
    stacks[activeVm] = activeStack
  }

  override fun getActiveExecutionStack(): ExecutionStackView? = stacks[activeVm]

  override fun getExecutionStacks(): Array<XExecutionStack> = stacks.values.toTypedArray()

  fun pauseInactiveThread(inactiveThread: ExecutionStackView) {
    stacks[inactiveThread.suspendContext.vm] = inactiveThread
  }

  fun hasPausedThreads(): Boolean = stacks.isNotEmpty()

  /** Makes the VM of the frame's stack the active one; false when it already is or the frame is none of these stacks'. */
  fun setActiveThread(selectedStackFrame: XStackFrame?): Boolean {
    if (selectedStackFrame !is CallFrameView) return false
    val vm = stacks.entries.firstOrNull { (_, stack) -> stack.topFrame == selectedStackFrame || stack.suspendContext.vm == selectedStackFrame.vm }?.key
             ?: return false
    if (vm == activeVm) return false
    activeVm = vm
    return true
  }

  fun resume(vm: Vm) {
    stacks.remove(vm)
    if (vm == activeVm) {
      stacks.keys.firstOrNull()?.let { activeVm = it }
    }
  }

  fun resumeCurrentThread() {
    resume(activeVm)
  }

  /** The value string of the expression evaluated in the active top frame. */
  fun evaluateExpression(expression: String): Promise<String> {
    val frame = activeExecutionStack?.topFrame ?: return rejectedPromise("no frame")
    val result = AsyncPromise<String>()
    frame.evaluateContext.evaluate(expression)
      .onSuccess { if (it.wasThrown) result.setError(it.value.valueString ?: "error") else result.setResult(it.value.valueString ?: "") }
      .onError { result.setError(it) }
    return result
  }
}
