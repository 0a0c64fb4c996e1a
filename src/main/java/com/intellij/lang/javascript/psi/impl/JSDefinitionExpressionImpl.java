/*
 * Models the target of an assignment and reads almost everything from the tree; only the name can
 * come from a named stub. The target is the first expression child. When that child is a
 * reference, its name is the definition's name and its qualifier's text is the namespace, and
 * getName, setName, getNamespace and getQualifiedName all build on this. isUnderCondition walks up
 * to the nearest execution scope to tell whether the assignment runs only on some paths. The type
 * is inferred from getInitializer.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the assigned target of an assignment ({@code a.b} in {@code a.b = v}), read from the tree.
 */
public class JSDefinitionExpressionImpl extends JSStubElementImpl<JSDefinitionExpressionStub> implements JSDefinitionExpression {
  public JSDefinitionExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSDefinitionExpressionImpl(@NotNull JSDefinitionExpressionStub stub) {
    super(stub, JSStubElementTypes.DEFINITION_EXPRESSION);
  }

  /** The assigned target of a definition node ({@code a.b} in {@code a.b = v}), read from the tree alone. */
  public static @Nullable ASTNode getExpressionNode(@NotNull ASTNode node) {
    // The first child whose PSI is an expression wins, and null comes back when none is; unlike
    // getExpression, this works on a bare node.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getPsi() instanceof JSExpression) return child;
    }
    return null;
  }

  /** Whether the definition happens only under a condition of its function or file: in an if, a conditional or after {@code &&}/{@code ||}. */
  @Override
  public boolean isUnderCondition() {
    PsiElement child = this;
    // child always holds the ancestor just left. The walk stops at the first execution scope, so
    // conditions outside the enclosing function do not count.
    for (PsiElement parent = getParent(); parent != null && !(parent instanceof JSExecutionScope); child = parent, parent = parent.getParent()) {
      // Only an if's condition runs unconditionally: in if (x) a = 1; the assignment is under
      // condition, but in if (a = f()) it is not.
      if (parent instanceof JSIfStatement && child != ((JSIfStatement)parent).getCondition()) return true;
      // a conditional's condition is its first operand
      if (parent instanceof JSConditionalExpression && child != PsiTreeUtil.getChildOfType(parent, JSExpression.class)) return true;
      // Only the right operand of && or || can be skipped: ok && (a = 1) is conditional, while (a
      // = 1) && ok is not.
      if (parent instanceof JSBinaryExpression binary && child == binary.getROperand() &&
          (binary.getOperationSign() == JSTokenTypes.ANDAND || binary.getOperationSign() == JSTokenTypes.OROR)) {
        return true;
      }
    }
    // Reaching the execution scope, or the top of the tree, without meeting any of these ancestors
    // means the definition is unconditional.
    return false;
  }

  @Override
  public @Nullable JSExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  /** The name, from the stub where the definition has one, else from its reference. */
  @Override
  public @Nullable String getName() {
    JSDefinitionExpressionStub stub = getStub();
    // The stub is used only when it is a named stub. Any other stub, or no stub, falls back to the
    // reference name, which is b for a.b; a target that is not a reference gives null.
    if (stub instanceof JSNamedObjectStubBase) return ((JSNamedObjectStubBase<?>)stub).getName();
    return getExpression() instanceof JSReferenceExpression reference ? reference.getReferenceName() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    // Only the reference's name element is swapped for a new identifier token, parsed in this
    // element's language; the qualifier stays as it is.
    ASTNode nameNode = getExpression() instanceof JSReferenceExpression reference ? JSReferenceExpressionImpl.getNameElement(reference.getNode()) : null;
    // A target that is not a reference, or a reference with no name element, makes the rename
    // throw instead of doing nothing.
    if (nameNode == null) throw new IncorrectOperationException("A definition without a name is not renamed: " + name);
    nameNode.getPsi().replace(JSChangeUtil.createTokenElement(this, JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  /** The name qualified by the namespace it is assigned in ({@code a.b} of {@code a.b = v}). */
  @Override
  public @Nullable String getQualifiedName() {
    String name = getName();
    // With no name there is no qualified name; the namespace may be null, as it is for a plain x =
    // v.
    return name != null ? JSQualifiedNameImpl.create(name, getNamespace()).getQualifiedName() : null;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    // The context is not worked out here: every definition reports UNKNOWN.
    return JSContext.UNKNOWN;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    // Access is fixed at public for every definition, whatever surrounds it.
    return JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    JSExpression qualifier = getExpression() instanceof JSReferenceExpression reference ? reference.getQualifier() : null;
    // The namespace is built from the qualifier's source text, so a.b.c = v takes it from the text
    // a.b; an unqualified target has none.
    return qualifier != null ? JSQualifiedNameImpl.fromQualifiedName(qualifier.getText()) : null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    // Same as getInitializer: the tree is read even when a stub exists.
    return getInitializer();
  }

  @Override
  public @Nullable JSType getJSType() {
    // The type is the one inferred for the assigned value; a null initializer is passed on as it
    // is.
    return JSResolveUtil.getExpressionJSType(getInitializer());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the definition-specific callback; any other visitor sees a plain
    // element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSDefinitionExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
