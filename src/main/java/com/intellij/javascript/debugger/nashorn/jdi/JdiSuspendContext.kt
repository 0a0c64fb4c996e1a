package com.intellij.javascript.debugger.nashorn.jdi

import com.intellij.debugger.engine.DebugProcessImpl

/**
 * One pause of a JVM debuggee as the script frames see it: the frames built in it share its value manager, so one object
 * reference stays one value until the debuggee resumes.
 */
class JdiSuspendContext(debugProcess: DebugProcessImpl) {
  val valueManager: JdiValueManager = JdiValueManager(debugProcess)
}
