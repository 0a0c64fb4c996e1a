package com.intellij.webcomponents.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.util.WebComponentsUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The content insertion point of a shadow tree; select chooses the nodes it shows.
 */
public class ContentTagDescriptor extends SimpleTagWithNameDescriptor {
  public ContentTagDescriptor(@NotNull XmlTag tag) {
    super(tag);
  }

  @Override
  protected @NotNull List<String> getAttributeNames() {
    return List.of(WebComponentsUtil.SELECT);
  }
}
