// Stand-in for the DevTools protocol client's suspend context: a pause of a Chromium or Node VM, its frames and the breakpoints hit.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Vm

class WipSuspendContextImpl(override val vm: Vm, val reason: String, private val callFrames: List<WipCallFrameImpl>,
                            override val breakpointsHit: List<Breakpoint>) : SuspendContext<WipCallFrame> {
  override val topFrame: WipCallFrame?
    get() = callFrames.firstOrNull()

  override val script: Script?
    get() = callFrames.firstOrNull()?.script

  override val frames: Promise<Array<CallFrame>>
    get() = Promises.resolvedPromise(callFrames.toTypedArray<CallFrame>())
}
