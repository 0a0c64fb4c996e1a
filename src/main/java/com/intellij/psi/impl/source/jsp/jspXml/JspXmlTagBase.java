package com.intellij.psi.impl.source.jsp.jspXml;

import com.intellij.psi.xml.XmlTag;

/**
 * A tag of a JSPX tree that stands for a JSP element.
 */
public interface JspXmlTagBase extends XmlTag {
}
