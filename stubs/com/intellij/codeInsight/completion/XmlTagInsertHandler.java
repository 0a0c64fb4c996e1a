// Stand-in for the XML support's XmlTagInsertHandler: after a tag name is chosen, writes the rest of the tag.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class XmlTagInsertHandler implements InsertHandler<LookupElement> {
  public static final XmlTagInsertHandler INSTANCE = new XmlTagInsertHandler();
}
