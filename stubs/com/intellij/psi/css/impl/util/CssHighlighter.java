// Stand-in for the CSS plug-in's CssHighlighter: the text attributes keys of CSS identifiers and class names.
package com.intellij.psi.css.impl.util;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class CssHighlighter {
  public static final TextAttributesKey CSS_IDENT = TextAttributesKey.createTextAttributesKey("CSS.IDENT");
  public static final TextAttributesKey CSS_CLASS_NAME = TextAttributesKey.createTextAttributesKey("CSS.CLASS_NAME");
}
