// Stand-in for the PHP plug-in's PhpLanguageLevel: the PHP language levels and the one a project uses.
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public enum PhpLanguageLevel {
  PHP740("7.4"),
  PHP800("8.0"),
  PHP810("8.1"),
  PHP820("8.2"),
  PHP830("8.3");

  /** The level a project uses while its PHP settings name none. */
  public static final PhpLanguageLevel DEFAULT = PHP830;

  private final String versionString;

  PhpLanguageLevel(String versionString) {
    this.versionString = versionString;
  }

  public @NotNull String getVersionString() {
    return versionString;
  }

  /**
   * The project's language level; no PHP settings are kept for a project here, so it is the default level.
   */
  public static @NotNull PhpLanguageLevel current(@NotNull Project project) {
    return DEFAULT;
  }
}
