package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a attribute name value pair node.
 */
public interface JSAttributeNameValuePair extends JSElement {
  /** The value after {@code =}, without its quotes. */
  default @Nullable String getSimpleValue() {
    String text = getText();
    int eq = text.indexOf('=');
    return StringUtil.unquoteString(text.substring(eq + 1).trim());
  }
}
