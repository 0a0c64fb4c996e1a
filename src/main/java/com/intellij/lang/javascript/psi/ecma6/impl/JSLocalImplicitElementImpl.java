package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.util.IncorrectOperationException;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration made up on the spot, not kept in any index: a member of a type that no code element declares (a property of
 * an object type, a web symbol), with the element it comes from as its provider and parent. Without an explicit kind it
 * counts as a variable.
 */
public class JSLocalImplicitElementImpl extends PsiElementBase implements JSImplicitElement {
  protected final @NotNull String myName;
  protected final @Nullable JSType myType;
  protected final @Nullable PsiElement myProvider;
  private final @Nullable JSImplicitElement.Type myKind;

  public JSLocalImplicitElementImpl(@NotNull String name,
                                    @Nullable JSType type,
                                    @Nullable PsiElement provider,
                                    @Nullable JSImplicitElement.Type kind) {
    myName = name;
    myType = type;
    myProvider = provider;
    myKind = kind;
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    throw new IncorrectOperationException("An implicit element can't be renamed: " + myName);
  }

  public @Nullable JSType getJSType() {
    return myType;
  }

  /** The kind given at creation; null where none was given. */
  public @Nullable JSImplicitElement.Type getExplicitKind() {
    return myKind;
  }

  @Override
  public @NotNull JSImplicitElement.Type getType() {
    return myKind != null ? myKind : JSImplicitElement.Type.Variable;
  }

  /** Implicit elements can't be assigned to unless a subclass says so. */
  public boolean isConst() {
    return false;
  }

  @Override
  public PsiElement getParent() {
    return myProvider;
  }

  @Override
  public PsiFile getContainingFile() {
    return myProvider != null ? myProvider.getContainingFile() : null;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.INSTANCE;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    return JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return null;
  }

  @Override
  public @Nullable String getQualifiedName() {
    return myName;
  }

  @Override
  public boolean isValid() {
    return myProvider == null || myProvider.isValid();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSLocalImplicitElementImpl other = (JSLocalImplicitElementImpl)o;
    return myName.equals(other.myName) && Objects.equals(myProvider, other.myProvider) && myKind == other.myKind;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myProvider, myKind);
  }

  @Override
  public String toString() {
    return "JSLocalImplicitElementImpl:" + myName;
  }
}
