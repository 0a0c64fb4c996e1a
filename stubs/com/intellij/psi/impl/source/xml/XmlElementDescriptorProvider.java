// Stand-in for the XML support's XmlElementDescriptorProvider extension: supplies the descriptor of a tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import org.jetbrains.annotations.Nullable;

public interface XmlElementDescriptorProvider {
  @Nullable XmlElementDescriptor getDescriptor(XmlTag tag);
}
