// Stand-in for the host debugger framework's XExecutionStack: the frames of one paused thread.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;

public abstract class XExecutionStack {
  private final String myDisplayName;
  private final Icon myIcon;

  protected XExecutionStack(@NotNull String displayName) {
    this(displayName, null);
  }

  protected XExecutionStack(@NotNull String displayName, @Nullable Icon icon) {
    myDisplayName = displayName;
    myIcon = icon;
  }

  public final @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public final @Nullable Icon getIcon() {
    return myIcon;
  }

  public abstract @Nullable XStackFrame getTopFrame();

  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  public interface XStackFrameContainer extends org.jetbrains.concurrency.Obsolescent {
    void addStackFrames(@NotNull List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(@NotNull String errorMessage);
  }
}
