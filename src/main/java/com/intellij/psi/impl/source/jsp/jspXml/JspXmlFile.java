/*
 * A PSI file for JSP template data that XML visitors see as an XML file, and whose name resolution
 * adds the declarations from ScriptSupportUtil after those of its own tree. Clearing caches works
 * the same way: the superclass caches are cleared first, then the script-support caches for this
 * file.
 */
package com.intellij.psi.impl.source.jsp.jspXml;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.source.html.ScriptSupportUtil;
import com.intellij.psi.jsp.BaseJspElementType;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.templateLanguages.TemplateDataFile;

import org.jetbrains.annotations.NotNull;

public class JspXmlFile extends TemplateDataFile
{
  public JspXmlFile(FileViewProvider viewProvider)
  {
    super(BaseJspElementType.JSP_TEMPLATE, viewProvider);
  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    ScriptSupportUtil.clearCaches(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // XML visitors get the XML-file callback; every other visitor gets the plain file callback.
    if (visitor instanceof XmlElementVisitor)
    {
      ((XmlElementVisitor)visitor).visitXmlFile(this);
    }
    else
    {
      visitor.visitFile(this);
    }
  }

  public String toString()
  {
    return "Jspx DummyHolder";
  }

  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place)
  {
    // A false result means the processor asked to stop, so script declarations are consulted only
    // when the inherited search ran to completion.
    if (!super.processDeclarations(processor, state, lastParent, place)) return false;
    return ScriptSupportUtil.processDeclarations(this, processor, state, lastParent, place);
  }
}
