package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a module node; a namespace is named by its first identifier.
 */
public interface TypeScriptModule extends JSNamedElement {
  /** The quoted name of an external module declaration (declare module "m"), quotes included; null for a namespace. */
  @Nullable String getExternalModuleText();

  /** The module's name as written: its first identifier or its quoted name; null for {@code declare global}. */
  default @Nullable PsiElement getNameIdentifier() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.IDENTIFIER || JSTokenTypes.STRING_LITERALS.contains(child.getElementType())) {
        return child.getPsi();
      }
    }
    return null;
  }

  /** A namespace's name; null for a module declared by a quoted name and for {@code declare global}. */
  @Override
  default @Nullable String getName() {
    PsiElement nameIdentifier = isExternal() ? null : getNameIdentifier();
    return nameIdentifier != null ? nameIdentifier.getText() : null;
  }

  @Override
  default PsiElement setName(@NotNull String name) {
    PsiElement nameIdentifier = isExternal() ? null : getNameIdentifier();
    if (nameIdentifier == null) throw new IncorrectOperationException("Only a namespace is renamed: " + name);
    nameIdentifier.replace(JSChangeUtil.createTokenElement(this, JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  /** Whether the module is declared by a quoted name ({@code declare module "m"}) rather than as a namespace. */
  boolean isExternal();

  /**
   * Whether the declaration adds to a module declared elsewhere: a {@code declare module "m"} inside a module file or
   * another module, or {@code declare global}.
   */
  boolean isAugmentation();

  /** Whether the declaration augments the global scope ({@code declare global}). */
  default boolean isGlobalScopeAugmentation() {
    return getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) != null;
  }

  /** Whether the module is a namespace ({@code namespace N}) rather than one declared by a quoted name. */
  default boolean isInternal() {
    return !isExternal();
  }

  /** Whether the module is declared by a quoted name without a body ({@code declare module "m";}): any import from it is accepted. */
  default boolean isShorthandAmbientModule() {
    return isExternal() && getNode().findChildByType(JSTokenTypes.LBRACE) == null;
  }

  /** Whether the module is its file's default export. */
  default boolean isExportedWithDefault() {
    return com.intellij.lang.ecmascript6.resolve.ES6ImportHandler.isExportedWithDefault(this);
  }
}
