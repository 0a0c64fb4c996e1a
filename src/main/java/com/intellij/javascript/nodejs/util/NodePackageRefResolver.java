package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns a package reference (a fixed package, or a name such as "npm" or "yarn") into the package it stands for.
 */
public interface NodePackageRefResolver {
  @Nullable NodePackage resolve(@NotNull NodePackageRef ref);

  @Nullable NodePackage resolve(@NotNull NodePackageRef ref, @Nullable NodeJsInterpreter interpreter);

  boolean isValidPackage(@NotNull NodePackageRef ref, @Nullable NodePackage pkg, @Nullable NodeJsInterpreter interpreter);
}
