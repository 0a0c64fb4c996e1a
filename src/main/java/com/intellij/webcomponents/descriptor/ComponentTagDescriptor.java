package com.intellij.webcomponents.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A use of a custom element declared in the project; its attributes are not declared anywhere the
 * tag can see, so every attribute is accepted.
 */
public class ComponentTagDescriptor extends SimpleTagWithNameDescriptor {
  public ComponentTagDescriptor(@NotNull XmlTag tag) {
    super(tag);
  }

  @Override
  public @Nullable XmlAttributeDescriptor getAttributeDescriptor(@NonNls String attributeName, @Nullable XmlTag context) {
    return new AnyXmlAttributeDescriptor(attributeName);
  }
}
