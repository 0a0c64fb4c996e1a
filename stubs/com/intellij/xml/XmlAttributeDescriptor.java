// Stand-in for the XML support's XmlAttributeDescriptor: describes an attribute a tag accepts.
package com.intellij.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlAttributeDescriptor {
  @NotNull String getName();
}
