package com.intellij.lang.javascript.psi.util;

import com.intellij.openapi.application.PathManager;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class JSUtils {
  private JSUtils() {
  }

  /**
   * The folder that downloaded JavaScript libraries are saved in, under the IDE's configuration.
   */
  public static @NotNull String getExtLibsDirPath() {
    return PathManager.getConfigPath() + File.separatorChar + "javascript" + File.separatorChar + "extLibs";
  }
}
