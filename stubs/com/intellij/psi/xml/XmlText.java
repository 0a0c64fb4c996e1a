// Stand-in for the host platform's XmlText: a run of text inside an XML tag.
package com.intellij.psi.xml;

public interface XmlText extends XmlTagChild {
}
