package com.intellij.javascript.debugger;

import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Variable;

/**
 * A variable that knows the place in the source it stands for, so its value can be navigated to.
 */
public interface NavigatableVariable extends Variable {
  boolean hasSourcePosition();

  @Nullable XSourcePosition getSourcePosition();
}
