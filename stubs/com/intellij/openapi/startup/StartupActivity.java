// Stand-in for the host platform's StartupActivity: work run once a project is opened.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface StartupActivity {
  void runActivity(@NotNull Project project);

  interface DumbAware extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }

  interface Background extends StartupActivity, com.intellij.openapi.project.DumbAware {
  }

  interface RequiredForSmartMode extends StartupActivity {
  }
}
