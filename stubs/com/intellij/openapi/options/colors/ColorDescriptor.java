// Stand-in for the host platform's ColorDescriptor: one colour-only setting on a color settings page.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.ColorKey;
import org.jetbrains.annotations.NotNull;

public final class ColorDescriptor {
  public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];

  private final String myDisplayName;
  private final ColorKey myKey;

  public ColorDescriptor(@NotNull String displayName, @NotNull ColorKey key) {
    myDisplayName = displayName;
    myKey = key;
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public @NotNull ColorKey getKey() {
    return myKey;
  }
}
