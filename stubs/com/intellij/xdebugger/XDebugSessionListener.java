// Stand-in for the host debugger framework's XDebugSessionListener: told when a session pauses, resumes, stops or changes frame.
package com.intellij.xdebugger;

import java.util.EventListener;

public interface XDebugSessionListener extends EventListener {
  default void sessionPaused() {
  }

  default void sessionResumed() {
  }

  default void sessionStopped() {
  }

  default void stackFrameChanged() {
  }

  default void beforeSessionResume() {
  }
}
