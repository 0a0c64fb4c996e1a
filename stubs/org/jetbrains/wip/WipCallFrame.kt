// Stand-in for the DevTools protocol client's WipCallFrame: a frame of a paused Chromium or Node VM.
package org.jetbrains.wip

import org.jetbrains.debugger.CallFrame

interface WipCallFrame : CallFrame {
  val callFrameId: String
}
