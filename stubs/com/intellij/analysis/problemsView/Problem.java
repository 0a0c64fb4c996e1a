// Stand-in for the host platform's Problem: one entry of the Problems view.
package com.intellij.analysis.problemsView;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Problem {
  @NotNull ProblemsProvider getProvider();

  @NotNull String getText();

  @Nullable String getDescription();

  @NotNull Icon getIcon();
}
