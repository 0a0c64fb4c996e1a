package com.intellij.psi.impl.source.jsp.jspXml;

import com.intellij.psi.xml.XmlTag;

/**
 * The root tag (jsp:root) of a JSPX tree; it holds the namespaces of the page.
 */
public interface JspXmlRootTag extends XmlTag {
}
