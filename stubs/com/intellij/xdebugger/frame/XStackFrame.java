// Stand-in for the host debugger framework's XStackFrame: one frame of a paused thread.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XStackFrame extends XValueContainer {
  public @Nullable Object getEqualityObject() {
    return null;
  }

  public @Nullable XDebuggerEvaluator getEvaluator() {
    return null;
  }

  public @Nullable XSourcePosition getSourcePosition() {
    return null;
  }

  /**
   * Unlike the framework, this stub sets no frame icon and never uses error attributes.
   */
  public void customizePresentation(@NotNull ColoredTextContainer component) {
    XSourcePosition position = getSourcePosition();
    component.append(position == null ? "<frame not available>" : position.getFile().getName() + ":" + (position.getLine() + 1),
                     SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
