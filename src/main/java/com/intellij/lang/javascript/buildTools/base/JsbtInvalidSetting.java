package com.intellij.lang.javascript.buildTools.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A setting a build tool needs before it can list tasks (the Node interpreter, the tool's package),
 * with the value it has and why that value cannot be used.
 */
public class JsbtInvalidSetting {
  private final String mySettingName;
  private final @Nullable String myValue;
  private final String myErrorMessage;

  public JsbtInvalidSetting(@NotNull String settingName, @Nullable String value, @NotNull String errorMessage) {
    mySettingName = settingName;
    myValue = value;
    myErrorMessage = errorMessage;
  }

  public @NotNull String getSettingName() {
    return mySettingName;
  }

  public @Nullable String getValue() {
    return myValue;
  }

  public @NotNull String getErrorMessage() {
    return myErrorMessage;
  }

  @Override
  public String toString() {
    return mySettingName + (myValue != null ? " (" + myValue + ")" : "") + ": " + myErrorMessage;
  }
}
