// Stand-in for the host platform's PropertiesComponent: application-wide named values, kept in memory for the session.
package com.intellij.ide.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  private static final PropertiesComponent ourInstance = new PropertiesComponent();
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static @NotNull PropertiesComponent getInstance() {
    return ourInstance;
  }

  public @Nullable String getValue(@NotNull String name) {
    return myValues.get(name);
  }

  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  /**
   * A false value is the default, so it is stored as no value at all.
   */
  public void setValue(@NotNull String name, boolean value) {
    setValue(name, value ? "true" : null);
  }

  public boolean isTrueValue(@NotNull String name) {
    return Boolean.parseBoolean(getValue(name));
  }

  public void unsetValue(@NotNull String name) {
    myValues.remove(name);
  }
}
