/*
 * Implements the PSI element for an interface declaration: its name, renaming, members, supertypes
 * and how it feeds declarations to resolve. The name comes from the stub when one is present, else
 * from the token after the interface keyword. Members are the type members of the object-type
 * body. Resolution hands members to a scope processor, and when a ResolveProcessor asks for the
 * hierarchy it walks the extended interfaces too. Extended types come from the extends lists, and
 * no implemented interfaces are ever reported.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.index.JSItemPresentation;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInterfaceStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.navigation.ItemPresentation;
import com.intellij.util.IncorrectOperationException;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an interface declaration: interface I<T> { ... }.
 */
public class TypeScriptInterfaceImpl extends JSStubElementImpl<TypeScriptInterfaceStub> implements TypeScriptInterface, PsiNamedElement {
  public TypeScriptInterfaceImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptInterfaceImpl(@NotNull TypeScriptInterfaceStub stub) {
    super(stub, JSStubElementTypes.TYPESCRIPT_INTERFACE);
  }

  @Override
  public @Nullable String getName() {
    if (getStub() instanceof JSNamedObjectStubBase<?> stub) return stub.getName();
    // Stub-built elements answer from the stub; otherwise the helper shared with the class
    // implementation reads the name that follows the interface keyword.
    return TypeScriptClassImpl.getNameAfterKeyword(getNode(), JSTokenTypes.INTERFACE_KEYWORD);
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    PsiElement nameIdentifier = getNameIdentifier();
    // An interface with no name identifier cannot be renamed, and it throws rather than silently
    // keeping its old name.
    if (nameIdentifier == null) throw new IncorrectOperationException("An interface without a name is not renamed: " + name);
    nameIdentifier.replace(JSChangeUtil.createTokenElement(this, JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  @Override
  public @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind) {
    return JSUtils.findFunctionByNameAndKind(this, name, kind);
  }

  /**
   * Hands the members to the processor where the interface is asked for its own declarations (last parent the interface
   * itself, not a walk up from inside it); a resolve processor that processes the hierarchy gets each extended interface
   * after them, once, followed by its members.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // A call made while walking up from a place inside the interface passes some other last parent
    // and gets nothing from here; returning true lets the walk carry on.
    if (lastParent != this) return true;
    // Plain processors, and resolve processors that do not ask for the hierarchy, see only this
    // interface's own members.
    if (!(processor instanceof ResolveProcessor resolveProcessor) || !resolveProcessor.isToProcessHierarchy()) {
      return processMembers(this, processor, state);
    }
    return JSClassUtils.processClassesInHierarchy(this, false, (TypeScriptUtil.JSClassHierarchyProcessor)(aClass, substitutor, fromImplements) ->
      (aClass == this || processor.execute(aClass, state)) && processMembers(aClass, processor, state));
  }

  /**
   * Static and package-visible, and it takes any JSClass, so the hierarchy walk applies it to each
   * extended interface as well as to this one.
   */
  static boolean processMembers(@NotNull JSClass aClass, @NotNull PsiScopeProcessor processor, @NotNull ResolveState state) {
    for (JSElement member : aClass.getMembers()) {
      // Stops at the first member the processor rejects and returns false so the caller stops too;
      // an empty member list returns true.
      if (!processor.execute(member, state)) return false;
    }
    return true;
  }

  @Override
  public boolean isInterface() {
    return true;
  }

  @Override
  public JSClass @NotNull [] getSuperClasses() {
    // Interfaces named in the EXTENDS_LISTS children play the role of superclasses here.
    return JSUtils.findClassesInLists(this, JSElementTypes.EXTENDS_LISTS);
  }

  @Override
  public JSClass @NotNull [] getImplementedInterfaces() {
    return new JSClass[0];
  }

  @Override
  public @Nullable TypeScriptObjectType getBody() {
    // Null when the tree has no object-type child, which makes getMembers return an empty list.
    return PsiTreeUtil.getChildOfType(this, TypeScriptObjectType.class);
  }

  /** The members of the body. */
  @Override
  public @NotNull List<JSElement> getMembers() {
    TypeScriptObjectType body = getBody();
    // The result is an unmodifiable list, so callers cannot add members through it.
    return body == null ? List.of() : List.of(body.getTypeMembers());
  }

  /** How the interface shows in navigation lists, as the other declarations do. */
  @Override
  public ItemPresentation getPresentation() {
    return new JSItemPresentation(this);
  }
}
