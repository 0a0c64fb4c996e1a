// Stand-in for the host platform's RunConfigurationProducer: a registered maker and recognizer of run configurations of one factory from a context.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  public static final ExtensionPointName<Object> EP_NAME = new ExtensionPointName<>("com.intellij.runConfigurationProducer");

  private final ConfigurationFactory myConfigurationFactory;

  protected RunConfigurationProducer(@NotNull ConfigurationFactory configurationFactory) {
    myConfigurationFactory = configurationFactory;
  }

  /** For a producer that names its factory by overriding {@link #getConfigurationFactory()}. */
  protected RunConfigurationProducer() {
    myConfigurationFactory = null;
  }

  public @NotNull ConfigurationFactory getConfigurationFactory() {
    return myConfigurationFactory;
  }

  public static <T extends RunConfigurationProducer<?>> @NotNull T getInstance(@NotNull Class<? extends T> aClass) {
    for (Object producer : EP_NAME.getExtensionList()) {
      if (aClass.isInstance(producer)) return aClass.cast(producer);
    }
    throw new IllegalStateException(aClass + " is not registered");
  }

  /** The registered producers; the stand-in's are the same for every project. */
  public static @NotNull java.util.List<RunConfigurationProducer<?>> getProducers(@NotNull com.intellij.openapi.project.Project project) {
    java.util.List<RunConfigurationProducer<?>> producers = new java.util.ArrayList<>();
    for (Object producer : EP_NAME.getExtensionList()) {
      producers.add((RunConfigurationProducer<?>)producer);
    }
    return producers;
  }

  /** Whether this producer's configuration is kept when another producer made one for the same context too. */
  public boolean isPreferredConfiguration(ConfigurationFromContext self, ConfigurationFromContext other) {
    return true;
  }

  /** Whether this producer's configuration replaces another producer's one made for the same context. */
  public boolean shouldReplace(ConfigurationFromContext self, ConfigurationFromContext other) {
    return false;
  }

  protected abstract boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context,
                                                           @NotNull Ref<PsiElement> sourceElement);

  public abstract boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context);

  /** Whether an existing configuration already runs what the context points at. */
  protected boolean checkExistingConfiguration(@Nullable RunConfiguration configuration, @NotNull ConfigurationContext context) {
    return false;
  }

  /** A new configuration from the factory's template. */
  protected @NotNull com.intellij.execution.RunnerAndConfigurationSettings cloneTemplateConfiguration(@NotNull ConfigurationContext context) {
    com.intellij.openapi.project.Project project = context.getPsiLocation().getProject();
    ConfigurationFactory factory = getConfigurationFactory();
    RunConfiguration configuration = factory.createTemplateConfiguration(project);
    return com.intellij.execution.RunManager.getInstance(project).createConfiguration(configuration, factory);
  }
}
