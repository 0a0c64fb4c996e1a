// Stand-in for the JSP plug-in's JspTokenType: the JSP-only tokens of JSP and JSPX text.
package com.intellij.psi.jsp;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

/**
 * JSP-only token types, each made with Language.ANY as its language.
 */
public interface JspTokenType {
  IElementType JSP_WHITE_SPACE = new IElementType("JSP_WHITE_SPACE", Language.ANY);
  IElementType JSPX_JAVA_IN_ATTR = new IElementType("JSPX_JAVA_IN_ATTR", Language.ANY);
  IElementType JSPX_JAVA_IN_ATTR_START = new IElementType("JSPX_JAVA_IN_ATTR_START", Language.ANY);
  IElementType JSPX_JAVA_IN_ATTR_END = new IElementType("JSPX_JAVA_IN_ATTR_END", Language.ANY);
  IElementType JSP_DIRECTIVE_START = new IElementType("JSP_DIRECTIVE_START", Language.ANY);
  IElementType JSP_SCRIPTING_START = new IElementType("JSP_SCRIPTING_START", Language.ANY);
  IElementType JSP_SCRIPTING_END = new IElementType("JSP_SCRIPTING_END", Language.ANY);
  IElementType JAVA_CODE = new IElementType("JAVA_CODE", Language.ANY);
}
