// Stand-in for the DevTools protocol client's WipSuspendContextManager: pauses, steps and restarts frames of a Chromium or Node VM.
package org.jetbrains.wip

import org.jetbrains.debugger.SuspendContextManager

interface WipSuspendContextManager : SuspendContextManager<WipCallFrame> {
  val isRestartFrameSupported: Boolean
}
