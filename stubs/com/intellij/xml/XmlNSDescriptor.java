// Stand-in for the XML support's XmlNSDescriptor: describes the tags of one namespace.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlNSDescriptor {
  @Nullable XmlElementDescriptor getElementDescriptor(@NotNull XmlTag tag);
}
