// Stand-in for the JSP plug-in's BaseJspFile: a JSP or JSPX file.
package com.intellij.psi.jsp;

import com.intellij.psi.xml.XmlFile;

public interface BaseJspFile extends XmlFile {
}
