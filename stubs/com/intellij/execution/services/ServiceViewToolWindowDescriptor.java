// Stand-in for the Services view's ServiceViewToolWindowDescriptor: a contributor shown in a tool window of its own.
package com.intellij.execution.services;

import com.intellij.openapi.actionSystem.DataProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ServiceViewToolWindowDescriptor extends ServiceViewDescriptor {
  @NotNull String getToolWindowId();

  @NotNull Icon getToolWindowIcon();

  @NotNull String getStripeTitle();

  default @Nullable DataProvider getDataProvider() {
    return null;
  }
}
