// Stand-in for the host platform's AttributesDescriptor: one style on a color settings page, by name.
package com.intellij.openapi.options.colors;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

public final class AttributesDescriptor {
  private final String myDisplayName;
  private final TextAttributesKey myKey;

  public AttributesDescriptor(@NotNull String displayName, @NotNull TextAttributesKey key) {
    myDisplayName = displayName;
    myKey = key;
  }

  public AttributesDescriptor(@NotNull java.util.function.Supplier<String> displayName, @NotNull TextAttributesKey key) {
    this(displayName.get(), key);
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  public @NotNull TextAttributesKey getKey() {
    return myKey;
  }
}
