/*
 * PSI node for an EL variable that carries a reference through its superclass. Naming, renaming
 * and use scope are all delegated to the shared parser utility. EL-aware visitors get
 * visitELVariable.
 */
package com.intellij.psi.impl.source.jsp.el.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.jsp.el.ELParserUtil;
import com.intellij.psi.jsp.el.ELGeneratedVisitor;
import com.intellij.psi.jsp.el.ELVariable;
import com.intellij.psi.search.SearchScope;

import org.jetbrains.annotations.NotNull;

public class ELVariableImpl extends ELExpressionWithReference implements ELVariable {
  public ELVariableImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull ELGeneratedVisitor visitor){
    visitor.visitELVariable(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof ELGeneratedVisitor) {
      accept((ELGeneratedVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @NotNull
  public String getName() {
    return ELParserUtil.getName(this);
  }

  @NotNull
  public PsiNamedElement setName(@NotNull String name) {
    return ELParserUtil.setName(this, name);
  }

  /**
   * The use scope bounds where references to this variable are searched, for example during find
   * usages or rename.
   */
  @NotNull
  public SearchScope getUseScope() {
    return ELParserUtil.getUseScope(this);
  }


}
