package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a method signature of an object type or interface ({@code get?(key: K): V}).
 */
public class TypeScriptFunctionSignatureImpl extends TypeScriptFunctionImpl implements TypeScriptFunctionSignature {
  public TypeScriptFunctionSignatureImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionSignatureImpl(@NotNull JSStubElement<? extends TypeScriptFunctionSignature> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /**
   * The name kept in the stub where the signature is built from one, else the last name leaf before the parameters or type
   * parameters (a modifier such as {@code readonly} comes before it).
   */
  @Override
  public @Nullable String getName() {
    if (getStub() instanceof JSNamedObjectStubBase<?> stub) return stub.getName();
    String name = null;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.LPAR || child.getElementType() == JSTokenTypes.LT || child.getFirstChildNode() != null) break;
      if (JSTokenTypes.STRING_LITERALS.contains(child.getElementType())) name = StringUtil.unquoteString(child.getText());
      else if (JSKeywordSets.PROPERTY_NAMES.contains(child.getElementType())) name = child.getText();
    }
    return name;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptFunctionSignature(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
