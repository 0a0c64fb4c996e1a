package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import java.util.Collection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a class node.
 */
public interface TypeScriptClass extends JSClass, com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner {
  @Override
  default @Nullable String getName() {
    return JSClass.super.getName();
  }

  /** The modifiers and decorators written before the class keyword; null where there are none. */
  @Override
  default @Nullable com.intellij.lang.javascript.psi.ecmal4.JSAttributeList getAttributeList() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.class);
  }

  /** The identifier the class's name is written in; null where it has none. */
  default @Nullable com.intellij.psi.PsiElement getNameIdentifier() {
    String name = getName();
    for (com.intellij.lang.ASTNode child = getNode().getFirstChildNode(); name != null && child != null; child = child.getTreeNext()) {
      if (com.intellij.lang.javascript.JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType()) && name.equals(child.getText())) {
        return child.getPsi();
      }
    }
    return null;
  }

  /** The constructor declarations of the class itself: overload signatures and the implementation. */
  TypeScriptFunction @NotNull [] getConstructors();

  /**
   * The constructors a class without one of its own takes over from a base class that is no TypeScript class (a class of
   * JavaScript code or of a library); empty where there is none.
   */
  @NotNull Collection<JSFunction> getIndirectSuperConstructors();

  /** The class's own constructor (the implementation where there are overloads); null where it declares none. */
  @Nullable JSFunction getConstructor();

  /** The {@code extends} clause; null where the class extends nothing. */
  @Nullable JSReferenceList getExtendsList();
}
