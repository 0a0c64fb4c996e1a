// Stand-in for the JSP plug-in's BaseJspElementType: the element types of JSP trees. The directive and scripting types
// parse their own text: a directive into a JspDirective tag, a scriptlet, declaration or expression into a tag of its
// start, its Java code and its end.
package com.intellij.psi.jsp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.jsp.NewJspLanguage;
import com.intellij.psi.impl.source.jsp.jspJava.JspDirectiveImpl;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.tree.CustomParsingType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the JSP element types; the scripting types split their text into start, Java-code and end
 * leaves.
 */
public interface BaseJspElementType {
  IFileElementType JSP_TEMPLATE = new IFileElementType("JSP_TEMPLATE", NewJspLanguage.getInstance());
  IElementType JSP_ROOT_TAG = new IElementType("JSP_ROOT_TAG", NewJspLanguage.getInstance());

  CustomParsingType JSP_DIRECTIVE = new CustomParsingType("JSP_DIRECTIVE", NewJspLanguage.getInstance()) {
    @Override
    public @NotNull ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {
      return JspDirectiveImpl.parse(table.intern(text));
    }
  };
  CustomParsingType JSP_SCRIPTLET = new ScriptingType("JSP_SCRIPTLET", "<%");
  CustomParsingType JSP_DECLARATION = new ScriptingType("JSP_DECLARATION", "<%!");
  CustomParsingType JSP_EXPRESSION = new ScriptingType("JSP_EXPRESSION", "<%=");

  final class ScriptingType extends CustomParsingType {
    private final String myStart;

    private ScriptingType(@NotNull String debugName, @NotNull String start) {
      super(debugName, NewJspLanguage.getInstance());
      myStart = start;
    }

    @Override
    public @NotNull ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table) {
      String s = table.intern(text).toString();
      XmlTagImpl tag = new XmlTagImpl(this);
      int start = s.startsWith(myStart) ? myStart.length() : 0;
      // For "<%=x%>" start is 3 and end is 4, giving JAVA_CODE "x"; for "<%=%>" end equals start,
      // so only the start and end leaves are added.
      int end = s.endsWith("%>") && s.length() - 2 >= start ? s.length() - 2 : s.length();
      if (start > 0) tag.rawAddChildren(new LeafPsiElement(JspTokenType.JSP_SCRIPTING_START, myStart));
      if (end > start) tag.rawAddChildren(new LeafPsiElement(JspTokenType.JAVA_CODE, s.substring(start, end)));
      if (end < s.length()) tag.rawAddChildren(new LeafPsiElement(JspTokenType.JSP_SCRIPTING_END, "%>"));
      return tag;
    }
  }
}
