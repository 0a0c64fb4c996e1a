/*
 * Gathers a list of per-service option groups into one page section. The constructor has each
 * group add its controls to the form at once, and apply, reset and isModified forward to every
 * group in list order.
 */
package com.intellij.lang.typescript.compiler.ui;

import com.intellij.util.ui.FormBuilder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The options of their own that the project's TypeScript services add to the TypeScript page.
 */
public final class TypeScriptExternalSettingsPanel {
  @NotNull private final List<TypeScriptServerServiceSettings> mySettings;

  public TypeScriptExternalSettingsPanel(@NotNull List<TypeScriptServerServiceSettings> settings, @NotNull FormBuilder builder) {
    mySettings = settings;
    for (TypeScriptServerServiceSettings setting : settings) {
      setting.addTo(builder);
    }
  }

  public void apply() {
    for (TypeScriptServerServiceSettings setting : mySettings) {
      setting.apply();
    }
  }

  public void reset() {
    for (TypeScriptServerServiceSettings setting : mySettings) {
      setting.reset();
    }
  }

  public boolean isModified() {
    for (TypeScriptServerServiceSettings setting : mySettings) {
      // Stops at the first group that reports a change; an empty list gives false.
      if (setting.isModified()) return true;
    }
    return false;
  }
}
