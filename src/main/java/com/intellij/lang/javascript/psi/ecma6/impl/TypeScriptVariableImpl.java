/*
 * Represents a TypeScript variable declaration and adapts the general JavaScript variable
 * behaviour to TypeScript rules. The declared type is the explicit annotation if there is one.
 * Failing that, for a name bound by destructuring, it is the part taken from an annotated outer
 * declaration. Types inferred from an initializer by destructuring are widened. Name, namespace
 * and locality checks read the green stub first and fall back to the PSI. JSDoc types are not
 * used.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.util.JSDestructuringContext;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptVariableImpl extends JSVariableImpl<JSVariableStub<JSVariable>, JSVariable> implements TypeScriptVariable {

  public TypeScriptVariableImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptVariableImpl(JSVariableStub<JSVariable> stub,
                                JSStubElementType<JSVariableStub<JSVariable>, JSVariable> nodeType) {
    super(stub, nodeType);
  }

  @Override
  public JSType calculateDeclarationTypeStubSafe() {
    // An explicit annotation wins; only without one is a destructured type tried, and the result
    // may still be null.
    JSType declaredType = TypeScriptPsiUtil.getTypeFromDeclaration(this);
    return declaredType != null ? declaredType : calculateDestructuringTypeStubSafe(this);
  }

  @Nullable
  public static JSType calculateDestructuringTypeStubSafe(@NotNull JSFieldVariable variable) {
    // Applies only when the variable's parent is a destructuring pattern; plain declarations
    // return null here.
    if (!JSDestructuringUtil.isDestructuring(variable.getParent())) return null;

    final JSDestructuringContext destructuringParents = JSTypeEvaluator.findDestructuringParents(variable);
    // The outer element is the declaration whose value is being destructured.
    JSInitializerOwner o = destructuringParents.getOuterElement();
    // Only an explicit annotation on the outer element is used, so `const {a}: {a: string} = obj`
    // gives `a` the type of property `a` (string), while an unannotated outer declaration gives
    // null.
    if (o instanceof JSTypeDeclarationOwner && ((JSTypeDeclarationOwner)o).getTypeElement() != null) {
      return destructuringParents.applyToOuterType(((JSTypeDeclarationOwner)o).getJSType());
    }
    return null;
  }

  @Nullable
  @Override
  protected JSType applyDestructuringForInitializer(@NotNull JSDestructuringContext context, @Nullable JSType initializerType) {
    // The type the superclass derives from the initializer is wrapped for widening, tied to this
    // variable.
    return JSWidenType.createWidening(super.applyDestructuringForInitializer(context, initializerType), this);
  }

  @Nullable
  @Override
  public JSType doGetExplicitlyDeclaredType() {
    // The explicitly declared type includes the destructured part taken from an annotated outer
    // declaration, not just this variable's own annotation.
    return calculateDeclarationTypeStubSafe();
  }

  @Override
  public boolean isLocal() {
    // A variable is local if any function encloses it, or if it is block-scoped and sits inside a
    // block statement.
    return PsiTreeUtil.getStubOrPsiParentOfType(this, JSFunction.class) != null ||
           hasBlockScope() && PsiTreeUtil.getContextOfType(this, JSBlockStatement.class) != null;
  }

  @Override
  public TypeScriptType getTypeElement() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  @Nullable
  protected String doGetName() {
    JSVariableStub<?> stub = getGreenStub();
    // Names from the stub avoid loading the AST.
    if (stub != null) return stub.getName();
    PsiElement id = findNameIdentifier();
    // The usual case is a plain identifier.
    String name = TypeScriptPsiUtil.getNameFromIdentifier(id);
    if (name != null) return name;
    final ASTNode child = getNode();
    // A computed name is tried next; if there is none, a fallback name identifier is searched for
    // from the first child node, and the flag tells the result builder which of the two it got.
    ASTNode firstChild = JSPsiImplUtils.getComputedNameOfVariable(child, false);
    boolean computedExpression = firstChild != null;
    if (firstChild == null && (firstChild = child.getFirstChildNode()) != null) {
      firstChild = JSPsiImplUtils.findFallbackNameIdentifierOfVariable(firstChild);
    }
    return getResultNameFromNameNode(firstChild, computedExpression);
  }

  @Override
  protected boolean useLocalSearchScope(@Nullable PsiElement parent) {
    // Variables directly inside a TypeScript module do not get a local search scope, even when the
    // superclass would give one.
    return super.useLocalSearchScope(parent) && !(parent instanceof TypeScriptModule);
  }

  @NotNull
  @Override
  protected JSAttributeList.AccessType calcAccessType() {
    // Without an attribute list, the access type defaults to package-local.
    final JSAttributeList attributeList = getAttributeList();
    return attributeList != null ?
           attributeList.getAccessType() :
           JSAttributeList.AccessType.PACKAGE_LOCAL;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    final JSVariableStub<?> stub = getGreenStub();
    if (stub != null) {
      return stub.isNamespaceExplicitlyDeclared();
    }
    // Members of a top-level container count as explicitly namespaced, as well as whatever the
    // superclass accepts.
    return TypeScriptPsiUtil.isTopLevelContainerMember(this) || super.isNamespaceExplicitlyDeclared();
  }

  @Override
  public boolean useTypesFromJSDoc() {
    // TypeScript variables never take their types from JSDoc.
    return false;
  }
}
