// Stand-in for the host platform's ColoredItemPresentation: an item presentation that also names the text attributes to show it with.
package com.intellij.navigation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.Nullable;

public interface ColoredItemPresentation extends ItemPresentation {
  @Nullable TextAttributesKey getTextAttributesKey();
}
