// Stand-in for the host platform's XmlTagValue: the body of an XML tag (its children between start and end tag).
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;

public interface XmlTagValue {
  XmlTagChild @NotNull [] getChildren();

  @NotNull String getText();
}
