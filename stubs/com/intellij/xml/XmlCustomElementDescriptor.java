// Stand-in for the XML support's XmlCustomElementDescriptor: a descriptor that tells whether its tag is a custom element.
package com.intellij.xml;

public interface XmlCustomElementDescriptor {
  boolean isCustomElement();
}
