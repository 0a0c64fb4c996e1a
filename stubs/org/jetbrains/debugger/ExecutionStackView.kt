// Stand-in for the script debugger's ExecutionStackView: the frames of a paused VM as a thread of the debugger.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import org.jetbrains.debugger.frame.CallFrameView

class ExecutionStackView(val suspendContext: SuspendContext<*>,
                         internal val viewSupport: DebuggerViewSupport,
                         private val topFrameScript: Script?,
                         private val topFrameSourceInfo: SourceInfo? = null,
                         displayName: String = "",
                         val isCurrent: Boolean = true) : XExecutionStack(displayName) {
  private var topCallFrameView: CallFrameView? = null

  override fun getTopFrame(): CallFrameView? {
    val topCallFrame = suspendContext.topFrame ?: return null
    if (topCallFrameView == null || topCallFrameView!!.callFrame != topCallFrame) {
      val sourceInfo = topFrameSourceInfo ?: viewSupport.getSourceInfo(topFrameScript, topCallFrame)
      topCallFrameView = CallFrameView(topCallFrame, viewSupport, topFrameScript, sourceInfo, vm = suspendContext.vm)
    }
    return topCallFrameView
  }

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    suspendContext.frames.onSuccess { frames ->
      val result = ArrayList<XStackFrame>()
      for (i in firstFrameIndex until frames.size) {
        val frame = frames[i]
        if (i == 0) {
          getTopFrame()?.let { result.add(it) }
          continue
        }
        val script = suspendContext.vm.scriptManager.getScript(frame)
        result.add(CallFrameView(frame, viewSupport, script, viewSupport.getSourceInfo(script, frame), vm = suspendContext.vm))
      }
      container.addStackFrames(result, true)
    }.onError { container.errorOccurred(it.message ?: it.toString()) }
  }
}
