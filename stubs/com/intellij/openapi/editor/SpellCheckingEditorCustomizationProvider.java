// Stand-in for the host platform's SpellCheckingEditorCustomizationProvider: the host has no spellchecker, so it offers no customization.
package com.intellij.openapi.editor;

import com.intellij.ui.EditorCustomization;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpellCheckingEditorCustomizationProvider {
  private static final SpellCheckingEditorCustomizationProvider INSTANCE = new SpellCheckingEditorCustomizationProvider();

  public static @NotNull SpellCheckingEditorCustomizationProvider getInstance() {
    return INSTANCE;
  }

  public @Nullable EditorCustomization getDisabledCustomization() {
    return null;
  }
}
