/*
 * Defines the platform run configuration type for HTTP requests, with one factory that makes
 * configurations. getInstance returns the instance the platform registered, not a new one, so the
 * factory is the one every caller shares. HttpRequestRuntimeConfigurationProducer takes index 0 of
 * getConfigurationFactories, which is this factory.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The "HTTP Request" kind of run configuration: runs one request or all requests of a .http file.
 */
public final class HttpRequestRunConfigurationType implements ConfigurationType {
  /**
   * The factory is created once per type instance, and each getConfigurationFactories call returns
   * this same object.
   */
  private final ConfigurationFactory myFactory = new Factory(this);

  /**
   * The type is looked up by class among the registered types.
   */
  public static @NotNull HttpRequestRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(HttpRequestRunConfigurationType.class);
  }

  @Override
  public @NotNull String getId() {
    // Stored run configurations name their type by this id, so changing it detaches them.
    return "HttpClient.HttpRequestRunConfigurationType";
  }

  @Override
  public @NotNull String getDisplayName() {
    return RestClientBundle.message("http.request.element.name");
  }

  public ConfigurationFactory @NotNull [] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }

  public static final class Factory extends ConfigurationFactory {
    Factory(@NotNull HttpRequestRunConfigurationType type) {
      super(type);
    }

    public @NotNull HttpRequestRunConfiguration createTemplateConfiguration(@NotNull Project project) {
      // The template starts with an empty name.
      return new HttpRequestRunConfiguration(project, this, "");
    }
  }
}
