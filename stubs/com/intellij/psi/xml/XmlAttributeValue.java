// Stand-in for the host platform's XmlAttributeValue: the quoted value of an XML attribute.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlAttributeValue extends XmlElement {
  /** The value without its quotes. */
  @NotNull String getValue();
}
