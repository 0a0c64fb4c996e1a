/*
 * PSI element for an ES6 class, built from a parsed node or from an ES6ClassStub. The name comes
 * from the stub when one is present, and the qualified name reuses it. Constructor and member
 * lookups walk the class's own tree children. The remaining JSClass queries return fixed answers:
 * a class, never an interface, with no implemented interfaces or namespace, static context and
 * public access.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ClassStub;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * PSI of an ES6 class declaration.
 */
public class ES6ClassImpl extends StubBasedPsiElementBase<ES6ClassStub> implements ES6Class, JSElementBase, JSAttributeListOwner {
  public ES6ClassImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ClassImpl(@NotNull ES6ClassStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The name kept in the stub where the class is built from one, else read from the tree. */
  @Override
  public @Nullable String getName() {
    // A stub of another type, or no stub at all, falls back to the interface's tree-based name.
    return getStub() instanceof JSNamedObjectStubBase<?> stub ? stub.getName() : ES6Class.super.getName();
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    return ES6Class.super.getAttributeList();
  }

  /** The dialect of the file or of the nearest JavaScript element above, as JavaScript elements take it. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public @Nullable JSFunction getConstructor() {
    // Only direct children are searched, and the first function of kind CONSTRUCTOR wins. A class
    // without one yields null.
    for (JSFunction function : PsiTreeUtil.getChildrenOfTypeAsList(this, JSFunction.class)) {
      if (function.getKind() == JSFunction.FunctionKind.CONSTRUCTOR) return function;
    }
    return null;
  }

  @Override
  public @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind) {
    return JSUtils.findFunctionByNameAndKind(this, name, kind);
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public JSClass @NotNull [] getSuperClasses() {
    // Superclasses are collected only from the extends lists. Any implements list is ignored,
    // which matches getImplementedInterfaces returning an empty array.
    return JSUtils.findClassesInLists(this, JSElementTypes.EXTENDS_LISTS);
  }

  /** A JavaScript class implements no interfaces. */
  @Override
  public JSClass @NotNull [] getImplementedInterfaces() {
    return new JSClass[0];
  }

  /** The methods and the fields (of the field statements) of the body, in source order. */
  @Override
  public @NotNull List<JSElement> getMembers() {
    // Direct function children count as members themselves. For every other direct child, its own
    // JSField children are added, so fields one level down inside field statements are picked up.
    // Deeper nesting is not searched.
    List<JSElement> members = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSFunction) members.add((JSFunction)child);
      else members.addAll(PsiTreeUtil.getChildrenOfTypeAsList(child, JSField.class));
    }
    return members;
  }

  @Override
  public @NotNull ClassOrInterface isClassOrInterface() {
    return ClassOrInterface.CLASS;
  }

  @Override
  public @Nullable String getQualifiedName() {
    // With getNamespace returning null, the qualified name is just the plain name, and null when
    // the class is anonymous.
    return getName();
  }

  @Override
  public @NotNull JSContext getJSContext() {
    // The class itself is treated as a static entity for type evaluation.
    return JSContext.STATIC;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    // Access is always reported as public, whatever modifiers the source carries.
    return JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return null;
  }
}
