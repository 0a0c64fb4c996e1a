// Stand-in for the host platform's PluginDescriptor: what is known of an installed plug-in.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * Fixed defaults here, unlike the platform: no vendor, no path, enabled, bundled.
 */
public interface PluginDescriptor {
  @NotNull PluginId getPluginId();

  @Nullable String getName();

  @Nullable String getVersion();

  default @Nullable String getVendor() {
    return null;
  }

  default @Nullable Path getPluginPath() {
    return null;
  }

  default @NotNull ClassLoader getPluginClassLoader() {
    return PluginDescriptor.class.getClassLoader();
  }

  default boolean isEnabled() {
    return true;
  }

  default boolean isBundled() {
    return true;
  }
}
