/*
 * Adds a debugger action that restarts the selected JavaScript call frame through the WIP suspend
 * context manager. update runs on a background thread and hides the action unless several things
 * hold: there is a session, the current frame is a CallFrameView, and its VM has a
 * WipSuspendContextManager that supports and allows restarting this frame. The session must also
 * belong to a Node.js run configuration whose interpreter version is known and below 17.
 * actionPerformed repeats the session, frame and manager lookups before it restarts the frame.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.ActivityTracker
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.wip.WipCallFrame
import org.jetbrains.wip.WipSuspendContextManager

class JSRestartFrameAction : AnAction() {

  init {
    templatePresentation.apply {
      text = JSDebuggerBundle.message("js.restart.frame.text")
      description = JSDebuggerBundle.message("js.restart.frame.description")
      icon = AllIcons.Actions.RestartFrame
    }
  }

  override fun update(e: AnActionEvent) {
    val session = DebuggerUIUtil.getSession(e)
    if (session == null) {
      hideAction(e)
      return
    }
    val frame = session.currentStackFrame as? CallFrameView
    if (frame == null) {
      hideAction(e)
      return
    }
    // A frame without a VM, or a VM whose manager is not a WipSuspendContextManager, hides the
    // action.
    val manager = frame.vm?.suspendContextManager as? WipSuspendContextManager
    if (manager == null) {
      hideAction(e)
      return
    }

    if (!manager.isRestartFrameSupported) {
      hideAction(e)
      return
    }

    val callFrame = frame.callFrame
    if (!manager.canRestartFrame(callFrame)) {
      hideAction(e)
      return
    }

    val debugSession = session as? XDebugSessionImpl
    val config = debugSession?.executionEnvironment?.runProfile as? NodeDebugRunConfiguration
    val interpreter = config?.getInterpreter()
    if (interpreter == null) {
      hideAction(e)
      return
    }

    // If the version is not cached yet, fetching starts and the action stays hidden for now. The
    // callback bumps ActivityTracker so that update runs again once the version is known.
    val semVer = interpreter.cachedVersion?.get()
    if (semVer == null) {
      interpreter.fetchVersion {
        ActivityTracker.getInstance().inc()
      }
      hideAction(e)
      return
    }

    // Restart frame is offered only for Node.js versions below 17
    e.presentation.setEnabledAndVisible(!semVer.isGreaterOrEqualThan(17, 0, 0))
  }

  private fun hideAction(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(false)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val session = DebuggerUIUtil.getSession(e) ?: return
    val frame = session.currentStackFrame as? CallFrameView ?: return
    val manager = frame.vm?.suspendContextManager as? WipSuspendContextManager ?: return
    // Only a WipCallFrame can be restarted; any other frame type silently does nothing.
    val callFrame = frame.callFrame as? WipCallFrame ?: return
    manager.restartFrame(callFrame).onSuccess {
      // After a successful restart, the session reports its current suspend context as a reached
      // position again, so the debugger shows the restarted frame.
      session.positionReached(session.suspendContext!!)
    }
  }
}
