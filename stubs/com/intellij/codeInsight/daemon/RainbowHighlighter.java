// Stand-in for the host platform's RainbowHighlighter: gives a name's colour index its rainbow text attributes.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

public class RainbowHighlighter {
  public int getColorsCount() {
    return 5;
  }

  /** The range drawn in the rainbow colour [colorIndex] over the attributes of [colorKey]. */
  public @NotNull HighlightInfo getInfo(int colorIndex, int start, int end, @NotNull TextAttributesKey colorKey) {
    return new HighlightInfo(start, end, TextAttributesKey.createTextAttributesKey(colorKey.getExternalName() + "_RAINBOW_" + colorIndex));
  }
}
