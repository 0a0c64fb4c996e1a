// Stand-in for the JSP plug-in's JspDirectiveImpl: the tree of "<%@ kind name="value" ... %>" — the start token, the kind
// as XML_NAME, one XmlAttribute node for each name="value", and the end token.
package com.intellij.psi.impl.source.jsp.jspJava;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.jsp.jspXml.JspDirective;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.jsp.BaseJspElementType;
import com.intellij.psi.jsp.JspTokenType;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;

public class JspDirectiveImpl extends XmlTagImpl implements JspDirective {
  public JspDirectiveImpl() {
    super(BaseJspElementType.JSP_DIRECTIVE);
  }

  /** Builds the directive's tree from its text; text it cannot read stays as BAD_CHARACTER leaves. */
  public static @NotNull JspDirectiveImpl parse(@NotNull CharSequence text) {
    // The host's JSP parser builds this tree; here parse scans the text itself: for <%@ page
    // import="a" %> it adds the start leaf, a space, XML_NAME page, a space, an attribute holding
    // the name import, =, the quote, a and the quote, then a space and %>.
    JspDirectiveImpl directive = new JspDirectiveImpl();
    String s = text.toString();
    int end = s.endsWith("%>") ? s.length() - 2 : s.length();
    int i = s.startsWith("<%@") ? 3 : 0;
    if (i > 0) directive.rawAddChildren(new LeafPsiElement(JspTokenType.JSP_DIRECTIVE_START, "<%@"));
    boolean kindRead = false;
    while (i < end) {
      int start = i;
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        while (i < end && Character.isWhitespace(s.charAt(i))) i++;
        directive.rawAddChildren(new LeafPsiElement(TokenType.WHITE_SPACE, s.substring(start, i)));
      }
      else if (isNameChar(c)) {
        while (i < end && isNameChar(s.charAt(i))) i++;
        LeafPsiElement name = new LeafPsiElement(XmlTokenType.XML_NAME, s.substring(start, i));
        if (!kindRead) {
          directive.rawAddChildren(name);
          kindRead = true;
          continue;
        }
        XmlAttributeImpl attribute = new XmlAttributeImpl();
        attribute.rawAddChildren(name);
        if (i < end && s.charAt(i) == '=') {
          attribute.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_EQ, "="));
          i++;
          if (i < end && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
            char quote = s.charAt(i);
            int close = s.indexOf(quote, i + 1);
            if (close < 0 || close > end) close = end;
            attribute.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, String.valueOf(quote)));
            if (close > i + 1) attribute.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, s.substring(i + 1, close)));
            i = close;
            if (i < end) {
              attribute.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, String.valueOf(quote)));
              i++;
            }
          }
        }
        directive.rawAddChildren(attribute);
      }
      else {
        i++;
        directive.rawAddChildren(new LeafPsiElement(TokenType.BAD_CHARACTER, s.substring(start, i)));
      }
    }
    if (end < s.length()) directive.rawAddChildren(new LeafPsiElement(JspTokenType.JSP_SCRIPTING_END, "%>"));
    return directive;
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
  }

  @Override
  public String toString() {
    return "JspDirective";
  }
}
