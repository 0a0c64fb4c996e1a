// Stand-in for the host platform's PropertiesComponent: application-wide named values, kept in memory for the session.
package com.intellij.ide.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  private static final PropertiesComponent ourInstance = new PropertiesComponent();
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  private static final com.intellij.openapi.util.Key<PropertiesComponent> PROJECT_KEY = com.intellij.openapi.util.Key.create("PropertiesComponent");

  public static @NotNull PropertiesComponent getInstance() {
    return ourInstance;
  }

  /**
   * The project's own named values.
   */
  public static @NotNull PropertiesComponent getInstance(@NotNull com.intellij.openapi.project.Project project) {
    synchronized (PROJECT_KEY) {
      PropertiesComponent component = project.getUserData(PROJECT_KEY);
      if (component == null) project.putUserData(PROJECT_KEY, component = new PropertiesComponent());
      return component;
    }
  }

  public @Nullable String getValue(@NotNull String name) {
    return myValues.get(name);
  }

  public @NotNull String getValue(@NotNull String name, @NotNull String defaultValue) {
    String value = getValue(name);
    return value != null ? value : defaultValue;
  }

  public void setValue(@NotNull String name, @Nullable String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  /**
   * A false value is the default, so it is stored as no value at all.
   */
  /** Stores the value; the default is stored as no value. */
  public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public void setValue(@NotNull String name, boolean value) {
    setValue(name, value ? "true" : null);
  }

  public int getInt(@NotNull String name, int defaultValue) {
    String value = getValue(name);
    if (value == null) return defaultValue;
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * A value equal to the default is stored as no value at all.
   */
  public void setValue(@NotNull String name, int value, int defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public boolean getBoolean(@NotNull String name) {
    return getBoolean(name, false);
  }

  public boolean getBoolean(@NotNull String name, boolean defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public boolean isTrueValue(@NotNull String name) {
    return Boolean.parseBoolean(getValue(name));
  }

  public void unsetValue(@NotNull String name) {
    myValues.remove(name);
  }
}
