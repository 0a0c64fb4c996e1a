// Stand-in for the host debugger framework's XSmartStepIntoHandler: lists the calls at a position and steps into the chosen one.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XSuspendContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.util.List;

public abstract class XSmartStepIntoHandler<V extends XSmartStepIntoVariant> {
  public @NotNull List<V> computeSmartStepVariants(@NotNull XSourcePosition position) {
    return List.of();
  }


  public @NotNull Promise<List<V>> computeStepIntoVariants(@NotNull XSourcePosition position) {
    return Promises.resolvedPromise(List.of());
  }

  public abstract void startStepInto(@NotNull V variant, @Nullable XSuspendContext context);

  public abstract String getPopupTitle(@NotNull XSourcePosition position);
}
