/*
 * Reads a type parameter such as const T extends U = V from its direct children. getName passes
 * over a leading const and returns the first identifier-name leaf, getGenericId wraps that name,
 * and getTypeConstraint and getDefault both use typeIn to find the type inside the matching
 * constraint or default part. Each answer is read from the tree at call time.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a type parameter of a generic declaration: T extends U = V.
 */
public class TypeScriptTypeParameterImpl extends JSStubElementImpl<TypeScriptTypeParameterStub> implements TypeScriptTypeParameter {
  public TypeScriptTypeParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptTypeParameterImpl(@NotNull TypeScriptTypeParameterStub stub) {
    // The stub constructor always uses the type-parameter element type.
    super(stub, TypeScriptStubElementTypes.TYPE_PARAMETER);
  }

  @Override
  public @Nullable String getName() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // const is passed over before the identifier check, so for const T the name is T.
      if (child.getElementType() == JSTokenTypes.CONST_KEYWORD) continue;
      // The first identifier-name leaf is the name; anything after it, such as the constraint, is
      // never reached.
      if (JSKeywordSets.IDENTIFIER_NAMES.contains(child.getElementType())) return child.getText();
    }
    // No identifier-name leaf gives null.
    return null;
  }

  @Override
  public @NotNull JSTypeGenericId getGenericId() {
    String name = getName();
    // Without a name the whole text becomes the id, so the id is never built from null.
    return new JSTypeSubstitutor.StringGenericId(name != null ? name : getText());
  }

  @Override
  public @Nullable TypeScriptType getTypeConstraint() {
    return typeIn(TypeScriptStubElementTypes.TYPE_PARAMETER_CONSTRAINT);
  }

  @Override
  public @Nullable TypeScriptType getDefault() {
    return typeIn(TypeScriptStubElementTypes.TYPE_PARAMETER_DEFAULT);
  }

  @Override
  public boolean isConst() {
    // Only direct children are checked, so a const nested inside a constraint or default does not
    // count.
    return getNode().findChildByType(JSTokenTypes.CONST_KEYWORD) != null;
  }

  /** The type written in the constraint or default part of the given type; null where the part or a type in it is missing. */
  private @Nullable TypeScriptType typeIn(@NotNull IElementType part) {
    // The part is searched among direct children only, and within it only its first direct type
    // child is taken: for T extends U the constraint part yields U.
    ASTNode partNode = getNode().findChildByType(part);
    return partNode != null ? PsiTreeUtil.getChildOfType(partNode.getPsi(), TypeScriptType.class) : null;
  }
}
