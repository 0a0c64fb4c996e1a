// Stand-in for the host debugger framework's XValue: a value shown in the variables tree.
package com.intellij.xdebugger.frame;

import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place);

  public @Nullable String getEvaluationExpression() {
    return null;
  }


  public @Nullable XValueModifier getModifier() {
    return null;
  }

  public boolean canNavigateToSource() {
    return false;
  }

  public void computeSourcePosition(@NotNull XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }

  public @NotNull ThreeState computeInlineDebuggerData(@NotNull XInlineDebuggerDataCallback callback) {
    return ThreeState.UNSURE;
  }
}
