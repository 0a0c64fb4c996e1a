// Stand-in for the host platform's WrappingRunConfiguration: a run configuration that runs another one (its peer).
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface WrappingRunConfiguration<T extends RunConfiguration> {
  @NotNull T getPeer();

  /** The innermost configuration a wrapping one runs; any other profile itself. */
  static @NotNull RunProfile unwrapRunProfile(@NotNull RunProfile profile) {
    while (profile instanceof WrappingRunConfiguration<?> wrapping) {
      profile = wrapping.getPeer();
    }
    return profile;
  }
}
