/*
 * Adds completion variants for web component tag names in HTML5 files of projects with
 * polymer.html: element and dom-module always, shadow only directly inside a template tag, then
 * every name in the web components index. Each variant inserts through XmlTagInsertHandler, so
 * accepting it completes the tag markup.
 */
package com.intellij.webcomponents.xml;

import com.intellij.codeInsight.completion.XmlTagInsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.index.WebComponentsIndex;
import com.intellij.webcomponents.util.WebComponentsUtil;
import com.intellij.xml.XmlTagNameProvider;
import com.intellij.xml.util.HtmlUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WebComponentsTagNameProvider implements XmlTagNameProvider {

  @Override
  public void addTagNameVariants(List<LookupElement> elements, @NotNull XmlTag tag, String prefix) {
    if (!HtmlUtil.isHtmlTagContainingFile(tag)) return;
    if (!HtmlUtil.isHtml5Context(tag)) return;
    if (!WebComponentsUtil.hasPolymerJs(tag)) return;

    elements.add(createLookup(WebComponentsUtil.ELEMENT));

    if (WebComponentsUtil.hasPolymerJs(tag)) {
      elements.add(createLookup(WebComponentsUtil.DOM_MODULE));
    }

    final XmlTag parentTag = tag.getParentTag();
    if (parentTag != null && WebComponentsUtil.TEMPLATE.equalsIgnoreCase(parentTag.getName())) {
      elements.add(createLookup(WebComponentsUtil.SHADOW));
    }

    // These are the same index names the descriptor provider matches, so each suggested component
    // resolves to a component descriptor.
    for (final String componentName : WebComponentsIndex.getNames(tag.getProject())) {
      elements.add(createLookup(componentName));
    }
  }

  /**
   * Shared builder so every variant, fixed or indexed, gets the same tag insert handler.
   */
  private static LookupElement createLookup(final String componentName) {
    LookupElementBuilder lookupElement = LookupElementBuilder.create(componentName);
    return lookupElement.withInsertHandler(XmlTagInsertHandler.INSTANCE);
  }
}
