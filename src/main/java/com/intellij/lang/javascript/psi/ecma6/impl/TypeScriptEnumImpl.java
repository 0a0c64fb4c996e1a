/*
 * PSI for a TypeScript enum declaration, presented through the class-like TypeScriptEnum
 * interface. The name comes from the stub when one exists. The members are the enum's field
 * children. The enum reports no super classes, no interfaces, and no interface kind.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.TypeScriptEnumStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an enum declaration: enum E { A, B = 2 }.
 */
public class TypeScriptEnumImpl extends JSStubElementImpl<TypeScriptEnumStub> implements TypeScriptEnum {
  public TypeScriptEnumImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The stub constructor always pairs the stub with the TYPESCRIPT_ENUM element type.
   */
  public TypeScriptEnumImpl(@NotNull TypeScriptEnumStub stub) {
    super(stub, JSStubElementTypes.TYPESCRIPT_ENUM);
  }

  /** The name kept in the stub where the enum is built from one, else read from the tree. */
  @Override
  public @Nullable String getName() {
    // A named stub answers without the tree; otherwise the interface default resolves the name.
    return getStub() instanceof JSNamedObjectStubBase<?> stub ? stub.getName() : TypeScriptEnum.super.getName();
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
    // An enum has no heritage, so a new empty array is returned for both super classes and
    // interfaces.
    return new JSClass[0];
  }

  @Override
  public JSClass @NotNull [] getImplementedInterfaces() {
    return new JSClass[0];
  }

  /** The enum's fields. */
  @Override
  public @NotNull List<JSElement> getMembers() {
    // Only direct TypeScriptEnumField children are collected, copied into a new list that the
    // caller may change.
    return new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(this, TypeScriptEnumField.class));
  }
}
