package com.intellij.webcomponents.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.util.WebComponentsUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The polymer-element tag (named by name) and the dom-module tag of Polymer 1.0 (named by id).
 */
public class PolymerElementTagDescriptor extends ElementTagDescriptor {
  public PolymerElementTagDescriptor(@NotNull XmlTag tag) {
    super(tag);
  }

  @Override
  protected @NotNull List<String> getAttributeNames() {
    if (WebComponentsUtil.DOM_MODULE.equalsIgnoreCase(myTag.getName())) {
      return List.of(WebComponentsUtil.ID);
    }
    return super.getAttributeNames();
  }
}
