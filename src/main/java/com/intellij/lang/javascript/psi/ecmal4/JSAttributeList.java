package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a attribute list node.
 */
public interface JSAttributeList extends JSElement {
  /** The access level of a declaration. */
  enum AccessType {
    PACKAGE_LOCAL, PUBLIC, PROTECTED, PRIVATE
  }
  /** The access levels a TypeScript member may have. */
  List<AccessType> TYPESCRIPT_ACCESS_TYPE_LIST = List.of(AccessType.PRIVATE, AccessType.PROTECTED, AccessType.PUBLIC);

  /** The modifiers a declaration may have besides its access level. */
  enum ModifierType {
    STATIC, FINAL, DYNAMIC, OVERRIDE, ABSTRACT, DECLARE
  }

  boolean hasModifier(@NotNull ModifierType modifier);

  /** The access level written in the list; a list without an access keyword is public. */
  @NotNull AccessType getAccessType();

  /** The access level written in the list; null where no access keyword is written. */
  default @Nullable AccessType getExplicitAccessType() {
    return getNode().findChildByType(JSTokenTypes.ACCESS_MODIFIERS) != null ? getAccessType() : null;
  }

  /** The attribute of the list written as {@code [name]} or {@code [name(...)]}. */
  default @Nullable JSAttribute findAttributeByName(@NotNull String name) {
    for (JSAttribute attribute : PsiTreeUtil.getChildrenOfTypeAsList(this, JSAttribute.class)) {
      String text = StringUtil.trimStart(attribute.getText().trim(), "[");
      int end = StringUtil.indexOfAny(text, "(]");
      if ((end >= 0 ? text.substring(0, end) : text).trim().equals(name)) return attribute;
    }
    return null;
  }
}
