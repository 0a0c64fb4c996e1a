// Stand-in for the host debugger framework's XValuePresentation: how a value's text is drawn.
package com.intellij.xdebugger.frame.presentation;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValuePresentation {
  protected static final String DEFAULT_SEPARATOR = " = ";

  public @Nullable String getType() {
    return null;
  }

  public @NotNull String getSeparator() {
    return DEFAULT_SEPARATOR;
  }


  public abstract void renderValue(@NotNull XValueTextRenderer renderer);

  public interface XValueTextRenderer {
    void renderValue(@NotNull String value);

    void renderStringValue(@NotNull String value);



    void renderValue(@NotNull String value, @NotNull TextAttributesKey key);

    void renderStringValue(@NotNull String value, @Nullable String additionalSpecialCharsToHighlight, int maxLength);

    void renderComment(@NotNull String comment);

    void renderSpecialSymbol(@NotNull String symbol);

  }
}
