// Stand-in for the XML support's XmlNSDescriptorImpl: the namespace descriptor read from an XML schema. No schema is
// read here, so a descriptor made without one describes no tags.
package com.intellij.xml.impl.schema;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XmlNSDescriptorImpl implements XmlNSDescriptor {
  public XmlNSDescriptorImpl() {
  }

  @Override
  public @Nullable XmlElementDescriptor getElementDescriptor(@NotNull XmlTag tag) {
    return null;
  }
}
