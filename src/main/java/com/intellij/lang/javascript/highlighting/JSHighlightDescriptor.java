package com.intellij.lang.javascript.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of highlighted JavaScript symbol: its name in debug output and the key a highlighter paints it with.
 */
public interface JSHighlightDescriptor {
  @NotNull String getDebugName();

  @NotNull TextAttributesKey getAttributesKey(@NotNull JSHighlighter highlighter);
}
