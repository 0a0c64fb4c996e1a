package com.intellij.lang.javascript.buildTools.npm.rc;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * An npm command a run configuration performs, with the word that names it on npm's command line.
 */
public enum NpmCommand {
  INSTALL("install"),
  RUN_SCRIPT("run");

  private final @NonNls String myCliOption;

  NpmCommand(@NotNull @NonNls String cliOption) {
    myCliOption = cliOption;
  }

  public @NotNull @NonNls String getCliOption() {
    return myCliOption;
  }
}
