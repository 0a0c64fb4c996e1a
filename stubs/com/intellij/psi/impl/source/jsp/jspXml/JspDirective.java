// Stand-in for the JSP plug-in's JspDirective: a <%@ kind attr="value" %> directive as a tag named by its kind.
package com.intellij.psi.impl.source.jsp.jspXml;

import com.intellij.psi.xml.XmlTag;

public interface JspDirective extends XmlTag {
}
