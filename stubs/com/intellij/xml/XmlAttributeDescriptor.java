// Stand-in for the XML support's XmlAttributeDescriptor: describes an attribute a tag accepts.
package com.intellij.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlAttributeDescriptor {
  XmlAttributeDescriptor[] EMPTY = new XmlAttributeDescriptor[0];

  @NotNull String getName();

  default boolean isRequired() {
    return false;
  }
}
