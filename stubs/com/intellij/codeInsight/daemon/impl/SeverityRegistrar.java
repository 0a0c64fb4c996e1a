// Stand-in for the host platform's SeverityRegistrar: the severities of a project, ordered; here the built-in ones.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SeverityRegistrar {
  public static @NotNull SeverityRegistrar getSeverityRegistrar(@Nullable Project project) {
    return new SeverityRegistrar();
  }

  public int compare(@NotNull HighlightSeverity s1, @NotNull HighlightSeverity s2) {
    return s1.compareTo(s2);
  }
}
