// Stand-in for the XML support's XmlElementDescriptor: describes a tag and the attributes it accepts.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

public interface XmlElementDescriptor {
  @Nullable XmlAttributeDescriptor getAttributeDescriptor(String attributeName, @Nullable XmlTag context);
}
