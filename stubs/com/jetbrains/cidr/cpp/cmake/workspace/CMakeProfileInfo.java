// Stand-in for the C/C++ plug-in's CMakeProfileInfo: a CMake profile with the tool environment it runs in.
package com.jetbrains.cidr.cpp.cmake.workspace;

import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CMakeProfileInfo {
  private final String myName;
  private final CidrToolEnvironment myEnvironment;

  public CMakeProfileInfo(@NotNull String name, @Nullable CidrToolEnvironment environment) {
    myName = name;
    myEnvironment = environment;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @Nullable CidrToolEnvironment getEnvironment() {
    return myEnvironment;
  }
}
