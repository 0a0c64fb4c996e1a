/*
 * PSI for a TypeScript class, giving the name, heritage lists, members, constructors and type
 * parameters, mostly read from direct children of the tree. The name comes from the stub when one
 * is present. Resolution through processDeclarations hands this class's members, and optionally
 * those of each super class in the hierarchy, to a scope processor. It delegates the member
 * walking to the interface implementation. Constructor lookups pick an implementation over
 * overload declarations and search up the extends chain when the class declares none.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptClassStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a TypeScript class declaration or class expression: name, heritage lists, members and constructors, read from the tree.
 */
public class TypeScriptClassImpl extends JSClassBase implements TypeScriptClass, PsiNamedElement, JSElementBase, JSQualifiedNamedElement,
                                                             TypeScriptTypeParameterListOwner {
  public TypeScriptClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptClassImpl(@NotNull TypeScriptClassStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable String getName() {
    // A named stub answers without the syntax tree; otherwise the name is read from the token
    // after the class keyword.
    if (getStub() instanceof JSNamedObjectStubBase<?> stub) return stub.getName();
    return getNameAfterKeyword(getNode(), JSTokenTypes.CLASS_KEYWORD);
  }

  /** The identifier right after the declaration's keyword ({@code class A}, {@code interface I}); null where the name is left out. */
  static @Nullable String getNameAfterKeyword(@NotNull ASTNode declaration, @NotNull IElementType keywordType) {
    ASTNode keyword = declaration.findChildByType(keywordType);
    ASTNode name = keyword != null ? keyword.getTreeNext() : null;
    while (name != null && name.getText().isBlank()) name = name.getTreeNext();
    // The result is null when there is no keyword, nothing non-blank follows it, or the next
    // non-blank node is not in IDENTIFIER_NAMES. For "class A<T>" the whitespace node is skipped
    // and "A" is returned.
    return name != null && JSKeywordSets.IDENTIFIER_NAMES.contains(name.getElementType()) ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    PsiElement nameIdentifier = getNameIdentifier();
    // A class without a name identifier, such as an anonymous class expression, cannot be renamed,
    // so this throws.
    if (nameIdentifier == null) throw new IncorrectOperationException("An anonymous class is not renamed: " + name);
    // The old identifier is swapped for a freshly created IDENTIFIER token, and the class itself
    // is returned.
    nameIdentifier.replace(JSChangeUtil.createTokenElement(this, JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  @Override
  public @Nullable String getQualifiedName() {
    // This routes the call to the TypeScriptClass interface default.
    return TypeScriptClass.super.getQualifiedName();
  }

  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.STATIC;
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
  public @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind) {
    return JSUtils.findFunctionByNameAndKind(this, name, kind);
  }

  /**
   * Hands the members to the processor where the class is asked for its own declarations, as an interface does; a resolve
   * processor that processes the hierarchy gets each super class after them, once, followed by its members. A processor set
   * to skip class declarations once gets none of this class's own members, and the flag is spent.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // The class only contributes when the walk comes up from inside it (lastParent is the class);
    // otherwise it returns true so the walk goes on.
    if (lastParent != this) return true;
    if (!(processor instanceof ResolveProcessor resolveProcessor)) return TypeScriptInterfaceImpl.processMembers(this, processor, state);
    // The skip flag is read and then cleared before any processing, so it affects only this one
    // call.
    boolean skipOwnMembers = resolveProcessor.isToSkipClassDeclarationsOnce();
    resolveProcessor.setToSkipClassDeclarationsOnce(false);
    // When the flag is set, true is returned so the walk continues without this class's members.
    if (!resolveProcessor.isToProcessHierarchy()) return skipOwnMembers || TypeScriptInterfaceImpl.processMembers(this, processor, state);
    // For this class only its members are processed, or skipped. Each other class is first passed
    // to execute itself, and its members follow only if that returns true. A false from either
    // step stops the hierarchy walk.
    return JSClassUtils.processClassesInHierarchy(this, false, (TypeScriptUtil.JSClassHierarchyProcessor)(aClass, substitutor, fromImplements) ->
      aClass == this ? skipOwnMembers || TypeScriptInterfaceImpl.processMembers(this, processor, state)
                     : processor.execute(aClass, state) && TypeScriptInterfaceImpl.processMembers(aClass, processor, state));
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public JSClass @NotNull [] getSuperClasses() {
    // Super classes come from the extends lists, and interfaces from the single implements list.
    return JSUtils.findClassesInLists(this, JSElementTypes.EXTENDS_LISTS);
  }

  @Override
  public JSClass @NotNull [] getImplementedInterfaces() {
    return JSUtils.findClassesInLists(this, TokenSet.create(JSStubElementTypes.IMPLEMENTS_LIST));
  }

  /** The methods and the fields (of the field statements) of the body, in source order. */
  @Override
  public @NotNull List<JSElement> getMembers() {
    List<JSElement> members = new ArrayList<>();
    // A function child is added as it is; any other child adds its direct JSField children. For
    // "class A { x = 1; m() {} }" the result is [x, m].
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSFunction) members.add((JSFunction)child);
      else members.addAll(PsiTreeUtil.getChildrenOfTypeAsList(child, JSField.class));
    }
    return members;
  }

  @Override
  public TypeScriptFunction @NotNull [] getConstructors() {
    List<TypeScriptFunction> constructors = new ArrayList<>();
    // Direct function children marked as constructors are collected, overload declarations
    // included, in source order.
    for (TypeScriptFunction function : PsiTreeUtil.getChildrenOfTypeAsList(this, TypeScriptFunction.class)) {
      if (function.isConstructor()) constructors.add(function);
    }
    return constructors.toArray(new TypeScriptFunction[0]);
  }

  @Override
  public @Nullable JSFunction getConstructor() {
    TypeScriptFunction[] constructors = getConstructors();
    // The first constructor that is no overload declaration is the implementation. If all are
    // overloads, as in a declaration-only class, the last is returned; with none, null.
    for (TypeScriptFunction constructor : constructors) {
      if (!constructor.isOverloadDeclaration()) return constructor;
    }
    return constructors.length > 0 ? constructors[constructors.length - 1] : null;
  }

  /** Up the super classes of a class without a constructor, the constructor of the first one that is no TypeScript class. */
  @Override
  public @NotNull Collection<JSFunction> getIndirectSuperConstructors() {
    Set<JSClass> visited = new LinkedHashSet<>();
    // The visited set ends the loop if the extends chain repeats a class. Only the first super
    // class is followed at each step.
    for (JSClass current = this; current != null && visited.add(current); ) {
      if (current instanceof TypeScriptClass typeScriptClass) {
        // A TypeScript class that declares its own constructors stops the search with an empty
        // result.
        if (typeScriptClass.getConstructors().length > 0) return List.of();
      }
      else {
        JSFunction constructor = current.getConstructor();
        // For C extends B extends Base, where C and B have no constructor and Base is no
        // TypeScript class, this returns Base's constructor.
        return constructor != null ? List.of(constructor) : List.of();
      }
      JSClass[] supers = current.getSuperClasses();
      current = supers.length > 0 ? supers[0] : null;
    }
    return List.of();
  }

  @Override
  public @Nullable JSReferenceList getExtendsList() {
    for (JSReferenceList list : PsiTreeUtil.getChildrenOfTypeAsList(this, JSReferenceList.class)) {
      // This returns the first direct reference list whose element type is one of the extends-list
      // types.
      if (JSElementTypes.EXTENDS_LISTS.contains(list.getNode().getElementType())) return list;
    }
    return null;
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    return PsiTreeUtil.getChildOfType(this, TypeScriptTypeParameterList.class);
  }

  @Override
  public TypeScriptTypeParameter @NotNull [] getTypeParameters() {
    TypeScriptTypeParameterList list = getTypeParameterList();
    // A new empty array is returned when the class has no type parameter list.
    return list != null ? list.getTypeParameters() : new TypeScriptTypeParameter[0];
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the class callback; any other visitor is sent straight to visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptClass(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
