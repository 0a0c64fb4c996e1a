// Stand-in for the host debugger framework's XValueTextRendererImpl: renders a value's presentation into coloured text.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XValueTextRendererImpl implements XValuePresentation.XValueTextRenderer {
  private final SimpleColoredText myText;

  public XValueTextRendererImpl(@NotNull SimpleColoredText text) {
    myText = text;
  }

  @Override
  public void renderValue(@NotNull String value) {
    myText.append(value, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public void renderStringValue(@NotNull String value) {
    myText.append("\"" + value + "\"", SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public void renderValue(@NotNull String value, @NotNull TextAttributesKey key) {
    // The key is ignored and regular attributes are used. The platform's renderer colours the
    // value with the key's attributes.
    myText.append(value, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public void renderStringValue(@NotNull String value, @Nullable String additionalSpecialCharsToHighlight, int maxLength) {
    // The extra characters to highlight are ignored, unlike the platform's renderer.
    renderStringValue(maxLength >= 0 && value.length() > maxLength ? value.substring(0, maxLength) + "..." : value);
  }

  @Override
  public void renderComment(@NotNull String comment) {
    myText.append(comment, SimpleTextAttributes.GRAY_ATTRIBUTES);
  }

  @Override
  public void renderSpecialSymbol(@NotNull String symbol) {
    myText.append(symbol, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
