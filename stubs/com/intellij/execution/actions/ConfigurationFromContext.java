// Stand-in for the host platform's ConfigurationFromContext: a run configuration a producer made from a context, with the element it was made for.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class ConfigurationFromContext {
  private final RunConfiguration myConfiguration;
  private final PsiElement mySourceElement;

  public ConfigurationFromContext(@NotNull RunConfiguration configuration, @NotNull PsiElement sourceElement) {
    myConfiguration = configuration;
    mySourceElement = sourceElement;
  }

  public @NotNull RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public @NotNull PsiElement getSourceElement() {
    return mySourceElement;
  }
}
