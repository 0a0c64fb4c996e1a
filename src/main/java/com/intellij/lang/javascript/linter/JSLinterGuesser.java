package com.intellij.lang.javascript.linter;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detection of the linters a project uses: the reasons a linter is turned on, and the log detection writes to.
 */
public final class JSLinterGuesser {
  public static final Logger LOG = Logger.getInstance(JSLinterGuesser.class);

  private JSLinterGuesser() {
  }

  /**
   * Why a linter is turned on: a configuration section of its own in package.json, a dependency on its package, or a
   * configuration file of it in the project.
   */
  public enum EnableCase {
    configSection("js.linter.guesser.linter.enabled.because.of.package.json.section"),
    dependency("js.linter.guesser.linter.enabled.because.of.package.json.dependency"),
    configFile("js.linter.guesser.linter.enabled.because.of.config.file");

    private final String myMessageKey;

    EnableCase(@NotNull String messageKey) {
      myMessageKey = messageKey;
    }

    /**
     * Of several cases, the one the message and the settings import go by: the first in the order detection checks
     * them (section, dependency, config file).
     */
    public static @NotNull EnableCase select(@NotNull Set<EnableCase> enableCases) {
      for (EnableCase enableCase : values()) {
        if (enableCases.contains(enableCase)) {
          return enableCase;
        }
      }
      throw new IllegalArgumentException("No enable case");
    }

    public @Nullable @Nls String getMessage(@NotNull JSLinterDescriptor descriptor) {
      return JavaScriptBundle.message(myMessageKey, descriptor.getDisplayName());
    }
  }
}
