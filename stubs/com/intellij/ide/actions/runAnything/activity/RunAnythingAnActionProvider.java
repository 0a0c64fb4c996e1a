// Stand-in for the host platform's RunAnythingAnActionProvider: a Run Anything provider whose values are actions.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import org.jetbrains.annotations.NotNull;

public abstract class RunAnythingAnActionProvider<V extends AnAction> extends RunAnythingProviderBase<V> {
  /** Performs the chosen action on the popup's data context. */
  @Override
  public void execute(@NotNull DataContext dataContext, @NotNull V value) {
    ActionUtil.invokeAction(value, dataContext, "RunAnythingPopup", null, null);
  }
}
