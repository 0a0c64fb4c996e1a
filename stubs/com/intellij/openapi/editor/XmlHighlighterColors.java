// Stand-in for the host platform's XmlHighlighterColors: the styles of XML and HTML.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public interface XmlHighlighterColors {
  TextAttributesKey XML_CUSTOM_TAG_NAME = createTextAttributesKey("XML_CUSTOM_TAG_NAME");
}
