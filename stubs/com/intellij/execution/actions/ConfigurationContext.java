// Stand-in for the host platform's ConfigurationContext: the place (a PSI element) a run configuration is made from.
package com.intellij.execution.actions;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public class ConfigurationContext {
  private final PsiElement myLocation;

  public ConfigurationContext(@Nullable PsiElement location) {
    myLocation = location;
  }

  public @Nullable PsiElement getPsiLocation() {
    return myLocation;
  }

  public @Nullable com.intellij.execution.Location<?> getLocation() {
    return myLocation == null ? null : new com.intellij.execution.PsiLocation<>(myLocation);
  }

  /** The run configuration this context was made from, when of the given type; a context made from a PSI element has none. */
  public @Nullable com.intellij.execution.configurations.RunConfiguration getOriginalConfiguration(
    @Nullable com.intellij.execution.configurations.ConfigurationType type) {
    return null;
  }
}
