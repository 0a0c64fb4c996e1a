package com.intellij.webcomponents.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.util.WebComponentsUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Descriptor of a web components tag that declares a fixed set of attributes; by default only
 * name.
 */
public class SimpleTagWithNameDescriptor implements XmlElementDescriptor {
  protected final XmlTag myTag;

  public SimpleTagWithNameDescriptor(@NotNull XmlTag tag) {
    myTag = tag;
  }

  protected @NotNull List<String> getAttributeNames() {
    return List.of(WebComponentsUtil.NAME);
  }

  @Override
  public @Nullable XmlAttributeDescriptor getAttributeDescriptor(@NonNls String attributeName, @Nullable XmlTag context) {
    for (String name : getAttributeNames()) {
      if (name.equalsIgnoreCase(attributeName)) {
        return new AnyXmlAttributeDescriptor(name);
      }
    }
    return null;
  }
}
