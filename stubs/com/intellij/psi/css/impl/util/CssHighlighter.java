// Stand-in for the CSS plug-in's CssHighlighter: the text attributes key of CSS identifiers.
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class CssHighlighter {
  public static final TextAttributesKey CSS_IDENT = TextAttributesKey.createTextAttributesKey("CSS.IDENT");
}
