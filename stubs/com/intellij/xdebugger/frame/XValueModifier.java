// Stand-in for the host debugger framework's XValueModifier: sets a new value for a variable.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.NotNull;

public abstract class XValueModifier {
  public abstract void setValue(@NotNull XExpression expression, @NotNull XModificationCallback callback);

  public interface XModificationCallback {

    void errorOccurred(@NotNull String errorMessage);
  }
}
