// Stand-in for the host platform's ConfigurationTypeUtil: finds the registered run configuration type of a class.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public final class ConfigurationTypeUtil {
  private static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = new ExtensionPointName<>("com.intellij.configurationType");

  private ConfigurationTypeUtil() {
  }

  public static <T extends ConfigurationType> @NotNull T findConfigurationType(@NotNull Class<T> configurationTypeClass) {
    for (ConfigurationType type : CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (configurationTypeClass.isInstance(type)) return configurationTypeClass.cast(type);
    }
    throw new AssertionError(configurationTypeClass + " is not registered");
  }
}
