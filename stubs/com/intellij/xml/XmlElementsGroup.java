// Stand-in for the XML support's XmlElementsGroup: the content model of a tag (a group of allowed child tags).
package com.intellij.xml;

public interface XmlElementsGroup {
}
