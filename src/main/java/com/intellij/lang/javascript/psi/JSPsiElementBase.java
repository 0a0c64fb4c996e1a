package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named declaration (function, class, variable, property) as members and symbols are handled.
 */
public interface JSPsiElementBase extends JSPsiNamedElementBase, JSDocOwner {
  /** Whether the declaration's own documentation comment has a {@code @deprecated} tag. */
  @Override
  default boolean isDeprecated() {
    return JSDocumentationUtils.calculateDeprecated(this);
  }

  /** Whether the declaration belongs to the class itself (static), to its instances, or neither is known. */
  @NotNull JSContext getJSContext();

  /** The declared access level; a declaration without one is public. */
  @NotNull JSAttributeList.AccessType getAccessType();

  /** The namespace the declaration belongs to (an enclosing module or a namespace its documentation names); null for none. */
  @Nullable JSQualifiedName getNamespace();

  /** The name qualified by the namespace ({@code ns.name}); null for a declaration without a name. */
  @Nullable String getQualifiedName();

  /**
   * Whether the declaration is marked {@code export} ({@code export function f}, {@code export class A}); a variable is
   * marked on its var statement ({@code export const a = 1}).
   */
  default boolean isExported() {
    PsiElement owner = this instanceof JSVariable && getParent() instanceof JSVarStatement ? getParent() : this;
    JSAttributeList attributeList = PsiTreeUtil.getChildOfType(owner, JSAttributeList.class);
    return attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null;
  }
}
