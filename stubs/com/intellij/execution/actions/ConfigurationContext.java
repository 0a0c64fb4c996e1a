// Stand-in for the host platform's ConfigurationContext: the place (a PSI element) a run configuration is made from.
package com.intellij.execution.actions;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public class ConfigurationContext {
  private final PsiElement myLocation;

  public ConfigurationContext(@Nullable PsiElement location) {
    myLocation = location;
  }

  /** The context of an action's data: its PSI element, else its file. */
  public static @org.jetbrains.annotations.NotNull ConfigurationContext getFromContext(
    @org.jetbrains.annotations.NotNull com.intellij.openapi.actionSystem.DataContext dataContext, @org.jetbrains.annotations.NotNull String place) {
    PsiElement element = dataContext.getData(com.intellij.openapi.actionSystem.CommonDataKeys.PSI_ELEMENT);
    return new ConfigurationContext(element != null ? element : dataContext.getData(com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE));
  }

  /** The configurations the registered producers make from this context; null when none does. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public @Nullable java.util.List<ConfigurationFromContext> getConfigurationsFromContext() {
    if (myLocation == null) return null;
    java.util.List<ConfigurationFromContext> result = new java.util.ArrayList<>();
    for (RunConfigurationProducer producer : RunConfigurationProducer.getProducers(myLocation.getProject())) {
      com.intellij.execution.configurations.RunConfiguration configuration = producer.cloneTemplateConfiguration(this).getConfiguration();
      com.intellij.openapi.util.Ref<PsiElement> sourceElement = new com.intellij.openapi.util.Ref<>(myLocation);
      if (producer.setupConfigurationFromContext(configuration, this, sourceElement)) {
        result.add(new ConfigurationFromContext(configuration, sourceElement.get()));
      }
    }
    return result.isEmpty() ? null : result;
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
