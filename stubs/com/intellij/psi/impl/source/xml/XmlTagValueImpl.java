// Stand-in for the host platform's XmlTagValueImpl: the body of a tag as the given children.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlTagValue;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the given body children, and its text joins their texts in order.
 */
public class XmlTagValueImpl implements XmlTagValue {
  private final XmlTagChild @NotNull [] myElements;
  private final @NotNull XmlTag myTag;

  public XmlTagValueImpl(XmlTagChild @NotNull [] bodyElements, @NotNull XmlTag tag) {
    myElements = bodyElements;
    myTag = tag;
  }

  @Override
  public XmlTagChild @NotNull [] getChildren() {
    return myElements;
  }

  @Override
  public @NotNull String getText() {
    StringBuilder text = new StringBuilder();
    for (XmlTagChild element : myElements) text.append(element.getText());
    return text.toString();
  }
}
