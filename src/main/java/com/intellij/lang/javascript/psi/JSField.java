package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

/**
 * A field of a class or an object type.
 */
public interface JSField extends JSFieldVariable, JSQualifiedNamedElement, JSAttributeListOwner {
  @Override
  default @Nullable String getQualifiedName() {
    return JSFieldVariable.super.getQualifiedName();
  }

  /** The modifiers written before the field; a class field's stand on its field statement. */
  @Override
  default @Nullable JSAttributeList getAttributeList() {
    JSAttributeList list = PsiTreeUtil.getChildOfType(this, JSAttributeList.class);
    return list != null ? list : PsiTreeUtil.getChildOfType(getParent(), JSAttributeList.class);
  }

  /** The identifier naming the field; null where the name is left out. */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(JSKeywordSets.IDENTIFIER_NAMES);
    return name != null ? name.getPsi() : null;
  }
}
