// Stand-in for the host platform's CompatibleRunConfigurationProducer: a producer whose subclasses handle only contexts compatible with their configuration type.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class CompatibleRunConfigurationProducer<T extends RunConfiguration> extends LazyRunConfigurationProducer<T> {
  @Override
  protected final boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                        @NotNull Ref<PsiElement> sourceElement) {
    return isCompatible(context) && setupConfigurationFromCompatibleContext(configuration, context, sourceElement);
  }

  @Override
  public final boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context) {
    return isCompatible(context) && isConfigurationFromCompatibleContext(configuration, context);
  }

  /** A context made from another configuration is compatible only when that one is of this producer's type. */
  private boolean isCompatible(@NotNull ConfigurationContext context) {
    RunConfiguration original = context.getOriginalConfiguration(null);
    return original == null || getConfigurationType().equals(original.getType());
  }

  protected abstract boolean setupConfigurationFromCompatibleContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                                     @NotNull Ref<PsiElement> sourceElement);

  protected abstract boolean isConfigurationFromCompatibleContext(@NotNull T configuration, @NotNull ConfigurationContext context);
}
