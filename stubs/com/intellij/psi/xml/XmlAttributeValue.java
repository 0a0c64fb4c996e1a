// Stand-in for the host platform's XmlAttributeValue: the quoted value of an XML attribute.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlAttributeValue extends XmlElement {
  /** The value without its quotes. */
  @NotNull String getValue();

  /** Where the value's text lies in the file: the element's range less its quotes. */
  default @NotNull com.intellij.openapi.util.TextRange getValueTextRange() {
    com.intellij.openapi.util.TextRange range = getTextRange();
    String text = getText();
    int start = !text.isEmpty() && (text.charAt(0) == '"' || text.charAt(0) == '\'') ? 1 : 0;
    int end = text.length() > start && text.charAt(text.length() - 1) == text.charAt(0) && start == 1 ? text.length() - 1 : text.length();
    return new com.intellij.openapi.util.TextRange(range.getStartOffset() + start, range.getStartOffset() + end);
  }
}
