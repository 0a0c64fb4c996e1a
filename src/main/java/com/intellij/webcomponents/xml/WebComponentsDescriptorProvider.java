/*
 * Supplies element descriptors for tags in HTML5 files of projects that contain polymer.html,
 * returning null for anything else so other providers can handle it. Names found in the web
 * components index get a component descriptor; element, polymer-element, dom-module, shadow and
 * content each get a descriptor of their own.
 */
package com.intellij.webcomponents.xml;

import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.descriptor.ComponentTagDescriptor;
import com.intellij.webcomponents.descriptor.ContentTagDescriptor;
import com.intellij.webcomponents.descriptor.ElementTagDescriptor;
import com.intellij.webcomponents.descriptor.PolymerElementTagDescriptor;
import com.intellij.webcomponents.descriptor.SimpleTagWithNameDescriptor;
import com.intellij.webcomponents.index.WebComponentsIndex;
import com.intellij.webcomponents.util.WebComponentsUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.util.HtmlUtil;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class WebComponentsDescriptorProvider implements XmlElementDescriptorProvider {
  @Nullable
  public XmlElementDescriptor getDescriptor(XmlTag tag) {
    if (!HtmlUtil.isHtmlTagContainingFile(tag)) return null;
    if (!HtmlUtil.isHtml5Context(tag)) return null;
    if (!WebComponentsUtil.hasPolymerJs(tag)) return null;

    String tagName = tag.getName();

    // Checked before the built-in names, so an indexed component sharing one of those names gets
    // the component descriptor; this match is case-sensitive, unlike the equalsIgnoreCase checks
    // below.
    Collection<String> componentNames = WebComponentsIndex.getNames(tag.getProject());
    if (componentNames.contains(tagName)) return new ComponentTagDescriptor(tag);

    if (WebComponentsUtil.ELEMENT.equalsIgnoreCase(tagName)) {
      return new ElementTagDescriptor(tag);
    }
    if ((WebComponentsUtil.POLYMER_ELEMENT.equalsIgnoreCase(tagName) || WebComponentsUtil.DOM_MODULE.equalsIgnoreCase((tagName))) && WebComponentsUtil.hasPolymerJs(tag)) {
      return new PolymerElementTagDescriptor(tag);
    }
    if (WebComponentsUtil.SHADOW.equalsIgnoreCase(tagName)) {
      // A shadow tag keeps its name handling but yields no descriptor for any attribute name.
      return new SimpleTagWithNameDescriptor(tag) {
        @Override
        @Nullable
        public XmlAttributeDescriptor getAttributeDescriptor(@NonNls final String attributeName, @Nullable final XmlTag context) {
          return null;
        }
      };
    }
    if (WebComponentsUtil.CONTENT.equalsIgnoreCase(tagName)) {
      return new ContentTagDescriptor(tag);
    }
    // Other tags, such as plain HTML ones, fall through to null.
    return null;
  }
}
