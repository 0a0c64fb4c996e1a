// Stand-in for the host platform's Registry: advanced settings declared as <registryKey key=".." defaultValue=".."/> in the descriptors; a system property of the same name overrides the default.
package com.intellij.openapi.util.registry;

import host.ExtensionDecl;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;

public final class Registry {
  private static final Map<String, RegistryValue> ourValues = new ConcurrentHashMap<>();

  private Registry() {
  }

  public static @NotNull RegistryValue get(@NotNull String key) {
    return ourValues.computeIfAbsent(key, RegistryValue::new);
  }

  public static boolean is(@NotNull String key) {
    return Boolean.parseBoolean(stringValue(key));
  }

  public static boolean is(@NotNull String key, boolean defaultValue) {
    try {
      return is(key);
    }
    catch (MissingResourceException e) {
      return defaultValue;
    }
  }

  public static int intValue(@NotNull String key) {
    return Integer.parseInt(stringValue(key).trim());
  }

  public static @NotNull String stringValue(@NotNull String key) {
    String override = System.getProperty(key);
    if (override != null) return override;
    RegistryValue registryValue = ourValues.get(key);
    if (registryValue != null && registryValue.getSetValue() != null) return registryValue.getSetValue();
    host.Registry.INSTANCE.ensureLoaded();
    for (ExtensionDecl extension : host.Registry.INSTANCE.getExtensions()) {
      if (extension.getEp().equals("com.intellij.registryKey") && key.equals(extension.getAttributes().get("key"))) {
        String value = extension.getAttributes().get("defaultValue");
        return value == null ? "" : value;
      }
    }
    throw new MissingResourceException("Registry key " + key + " is not declared", Registry.class.getName(), key);
  }
}
