// Stand-in for the Python plug-in's PyDebugValue: a Python value of a console or debugger frame, with its type and text.
package com.jetbrains.python.debugger;

import com.intellij.xdebugger.frame.XNamedValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PyDebugValue extends XNamedValue {
  private final String myType;
  private final String myValue;

  protected PyDebugValue(@NotNull String name, @Nullable String type, @Nullable String value) {
    super(name);
    myType = type;
    myValue = value;
  }

  public @Nullable String getType() {
    return myType;
  }

  public @Nullable String getValue() {
    return myValue;
  }
}
