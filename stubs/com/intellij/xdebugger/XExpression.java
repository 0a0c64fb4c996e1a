// Stand-in for the host debugger framework's XExpression: an expression text typed by the user.
package com.intellij.xdebugger;

import org.jetbrains.annotations.NotNull;

public interface XExpression {
  @NotNull String getExpression();
}
