// Stand-in for the host debugger framework's XCompositeNode: the tree node that receives a value's children.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Obsolescent;

public interface XCompositeNode extends Obsolescent {
  int MAX_CHILDREN_TO_SHOW = 100;

  void addChildren(@NotNull XValueChildrenList children, boolean last);


  void setAlreadySorted(boolean alreadySorted);

  void setErrorMessage(@NotNull String errorMessage);

  void setMessage(@NotNull String message, @org.jetbrains.annotations.Nullable javax.swing.Icon icon,
                  @NotNull com.intellij.ui.SimpleTextAttributes attributes, @org.jetbrains.annotations.Nullable Object link);
}
