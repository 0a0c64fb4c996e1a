package com.intellij.webcomponents.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.util.WebComponentsUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The element tag that declares a custom element: its name, the element it extends and its
 * constructor.
 */
public class ElementTagDescriptor extends SimpleTagWithNameDescriptor {
  public ElementTagDescriptor(@NotNull XmlTag tag) {
    super(tag);
  }

  @Override
  protected @NotNull List<String> getAttributeNames() {
    return List.of(WebComponentsUtil.NAME, WebComponentsUtil.EXTENDS, WebComponentsUtil.CONSTRUCTOR);
  }
}
