package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable that no declaration in the code spells out (one that the runtime or a framework provides), with the
 * element that implies it as its parent. It has no initializer and no place in the tree of its own.
 */
public class ImplicitJSVariableImpl extends PsiElementBase implements JSVariable {
  private final @NotNull String myName;
  private final @Nullable JSType myType;
  private final @NotNull PsiElement myParent;

  public ImplicitJSVariableImpl(@NotNull String name, @Nullable JSType type, @NotNull PsiElement parent) {
    myName = name;
    myType = type;
    myParent = parent;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @Nullable JSType getJSType() {
    return myType;
  }

  /** No declaration spells it out, so no type is written for it. */
  @Override
  public @Nullable PsiElement getTypeElement() {
    return null;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent.getContainingFile();
  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Override
  public boolean isConst() {
    return false;
  }

  /** Visible wherever the element that implies it is: its file. */
  @Override
  public @Nullable PsiElement getDeclarationScope() {
    return getContainingFile();
  }

  @Override
  public @Nullable String getLiteralOrReferenceInitializerText() {
    return null;
  }

  @Override
  public @Nullable JSExpression getInitializer() {
    return null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    return null;
  }
}
