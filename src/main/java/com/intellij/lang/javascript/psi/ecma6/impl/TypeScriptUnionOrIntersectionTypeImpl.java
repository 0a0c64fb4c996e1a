/*
 * Represents a TypeScript union (`A | B`) or intersection (`A & B`) type element and turns it into
 * a composite type. Each member's type is worked out first, in source order. For a union, the
 * members are reordered before the union type is built; for an intersection, they are passed on
 * unchanged. The kind comes from the stub's union flag when a stub exists, or else from whether an
 * `|` or `&` token is present among the children.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptUnionOrIntersectionTypeStub;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptUnionOrIntersectionTypeImpl extends JSStubElementImpl<TypeScriptUnionOrIntersectionTypeStub>
  implements TypeScriptUnionOrIntersectionType {
  public TypeScriptUnionOrIntersectionTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptUnionOrIntersectionTypeImpl(TypeScriptUnionOrIntersectionTypeStub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptUnionOrIntersectionType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public TypeScriptType @NotNull [] getTypes() {
    //noinspection ConstantConditions
    return TypeScriptPsiUtil.getStubOrPsiTypeElements(this);
  }

  @Override
  public boolean isUnionType() {
    // With a stub, `isIntersectionType` is the negation of this flag, so exactly one of the two
    // holds.
    TypeScriptUnionOrIntersectionTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.isUnion();
    }
    // Without a stub, only a direct `|` child token counts; the `&` check is separate, so an
    // element with neither token is neither kind.
    return getNode().findChildByType(JSTokenTypes.OR) != null;
  }

  @Override
  public boolean isIntersectionType() {
    TypeScriptUnionOrIntersectionTypeStub stub = getGreenStub();
    if (stub != null) {
      return !stub.isUnion();
    }
    return getNode().findChildByType(JSTokenTypes.AND) != null;
  }

  @NotNull
  @Override
  public JSType calculateType() {
    // Each member's type is calculated before the kind is decided, and the result keeps the
    // members in source order.
    TypeScriptType[] typeElements = getTypes();
    List<JSType> types = new ArrayList<>(typeElements.length);
    for (TypeScriptType et : typeElements) {
      types.add(et.calculateType());
    }
    if (isUnionType()) {
      // The union members are reordered in place before the union type is created.
      fixUnionOrder(types);
      return JSCompositeTypeFactory.createUnionType(JSTypeSourceFactory.createTypeSource(this, true), types);
    }
    else if (isIntersectionType()) {
      return JSCompositeTypeFactory.createIntersectionType(types, JSTypeSourceFactory.createTypeSource(this, true));
    }
    // Reached only when neither the stub flag nor an `|` or `&` token settled the kind.
    throw new NotImplementedError("Should be either union or intersection, but is of some unknown kind");
  }

  private static void fixUnionOrder(@NotNull final List<JSType> types) {
    // The key maps undefined, null and generic parameter types to true and all others to false;
    // since false sorts before true, `undefined | string` becomes [string, undefined].
    ContainerUtil.sort(types, Comparator.comparing(t -> {
      if (t instanceof JSUndefinedType || t instanceof JSNullType || t instanceof JSGenericParameterImpl) {
        return true;
      }
      return false;
    }));
  }
}
