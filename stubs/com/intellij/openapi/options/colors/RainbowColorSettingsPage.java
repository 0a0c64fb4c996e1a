// Stand-in for the host platform's RainbowColorSettingsPage: a color settings page whose styles may be drawn in rainbow colors.
package com.intellij.openapi.options.colors;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.Nullable;

public interface RainbowColorSettingsPage extends ColorSettingsPage {
  boolean isRainbowType(TextAttributesKey type);

  @Nullable Language getLanguage();
}
