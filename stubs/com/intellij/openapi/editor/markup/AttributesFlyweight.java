// Stand-in for the host platform's AttributesFlyweight: the shared value form of text attributes; here only its effects.
package com.intellij.openapi.editor.markup;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.util.Map;

public final class AttributesFlyweight {
  private final Map<EffectType, Color> myEffects;

  AttributesFlyweight(@NotNull Map<EffectType, Color> effects) {
    myEffects = Map.copyOf(effects);
  }

  /** The effects drawn on the text, each with its colour. */
  public @NotNull Map<EffectType, Color> getAllEffects() {
    return myEffects;
  }
}
