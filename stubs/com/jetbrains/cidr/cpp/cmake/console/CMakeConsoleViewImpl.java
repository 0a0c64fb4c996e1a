// Stand-in for the C/C++ plug-in's CMakeConsoleViewImpl: the console of a CMake profile's run.
package com.jetbrains.cidr.cpp.cmake.console;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CMakeConsoleViewImpl extends ConsoleViewImpl {
  private final String myProfileName;
  private final CMakeProfileInfo myProfileInfo;

  public CMakeConsoleViewImpl(@NotNull Project project, @NotNull String profileName, @Nullable CMakeProfileInfo profileInfo) {
    super(project, true);
    myProfileName = profileName;
    myProfileInfo = profileInfo;
  }

  public @NotNull String getProfileName() {
    return myProfileName;
  }

  public @Nullable CMakeProfileInfo getProfileInfo() {
    return myProfileInfo;
  }
}
