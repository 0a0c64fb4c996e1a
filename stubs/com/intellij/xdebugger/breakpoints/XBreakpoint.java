// Stand-in for the host debugger framework's XBreakpoint: a breakpoint the user set, with its type, properties and expressions.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XBreakpoint<P extends XBreakpointProperties> extends UserDataHolder {
  boolean isEnabled();

  void setEnabled(boolean enabled);

  @NotNull XBreakpointType<?, P> getType();

  P getProperties();

  @Nullable XSourcePosition getSourcePosition();

  @NotNull SuspendPolicy getSuspendPolicy();

  @Nullable XExpression getLogExpressionObject();

  void setLogExpressionObject(@Nullable XExpression expression);

  @Nullable XExpression getConditionExpression();

  void setConditionExpression(@Nullable XExpression condition);

  boolean isLogMessage();
}
