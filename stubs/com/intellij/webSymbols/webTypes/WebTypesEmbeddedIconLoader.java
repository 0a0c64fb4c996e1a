// Stand-in for the web-symbols plug-in's WebTypesEmbeddedIconLoader: icons named in web-types, read from a plug-in's resources.
package com.intellij.webSymbols.webTypes;

import com.intellij.openapi.extensions.PluginDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.net.URL;

public final class WebTypesEmbeddedIconLoader {
  private final PluginDescriptor myPluginDescriptor;

  public WebTypesEmbeddedIconLoader(@NotNull PluginDescriptor pluginDescriptor) {
    myPluginDescriptor = pluginDescriptor;
  }

  public @Nullable Icon loadIcon(@NotNull String path) {
    URL url = myPluginDescriptor.getPluginClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
    return url == null ? null : new ImageIcon(url);
  }
}
