// Stand-in for the XML support's AnyXmlAttributeDescriptor: an attribute known by name only, with any value.
package com.intellij.xml.impl.schema;

import com.intellij.xml.XmlAttributeDescriptor;
import org.jetbrains.annotations.NotNull;

public class AnyXmlAttributeDescriptor implements XmlAttributeDescriptor {
  private final String myName;

  public AnyXmlAttributeDescriptor(@NotNull String name) {
    myName = name;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }
}
