// Stand-in for the host platform's LazyRunConfigurationProducer: makes or recognizes a run configuration of one factory from a context.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> extends RunConfigurationProducer<T> {
  @Override
  public abstract @NotNull ConfigurationFactory getConfigurationFactory();

  /** Fills the configuration from the context; false when the context makes none. */
  @Override
  protected abstract boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                           @NotNull Ref<PsiElement> sourceElement);

  @Override
  public abstract boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context);

  public @NotNull com.intellij.execution.configurations.ConfigurationType getConfigurationType() {
    return getConfigurationFactory().getType();
  }
}
