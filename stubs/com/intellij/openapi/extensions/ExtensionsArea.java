// Stand-in for the host platform's ExtensionsArea: the extension points known to the application (declared or used in the descriptors).
package com.intellij.openapi.extensions;

import host.Registry;
import org.jetbrains.annotations.NotNull;

public interface ExtensionsArea {
  default boolean hasExtensionPoint(@NotNull String extensionPointName) {
    Registry.ensureLoaded();
    return Registry.INSTANCE.getExtensionPoints().containsKey(extensionPointName) || !Registry.extensionDecls(extensionPointName).isEmpty();
  }

  default boolean hasExtensionPoint(@NotNull BaseExtensionPointName<?> extensionPointName) {
    return hasExtensionPoint(extensionPointName.getName());
  }
}
