/*
 * Reads a call's parts straight from the syntax tree. The callee is the first expression child,
 * type arguments come from a TypeScript type argument list child, and the argument count and
 * argument types are both taken from getArguments. A stub is made for a call node only when some
 * framework indexing handler claims it, so even the stub-safe callee accessor reads the tree.
 * isRequireCall and getQualifierType both build on the callee that getMethodExpression finds.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a call expression ({@code a.f(x)}), and the base of new expressions: the callee, type arguments and
 * arguments, read from the tree.
 */
public class JSCallExpressionImpl extends JSStubElementImpl<JSStubElement<? extends JSCallExpression>> implements JSCallExpression {
  public JSCallExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSCallExpressionImpl(@NotNull JSStubElement<? extends JSCallExpression> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /** A stub is built only when some framework's indexing handler asks for one; with no handlers, none is built. */
  public static boolean shouldCreateStub(@NotNull ASTNode node) {
    // The first handler that answers yes ends the loop, so the result does not depend on the order
    // of the handlers.
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getExtensions(node)) {
      if (indexingHandler.shouldCreateStubForCallExpression(node)) return true;
    }
    return false;
  }

  @Override
  public @Nullable JSExpression getMethodExpression() {
    // The first child that is an expression is taken as the callee, which is the reference a.f for
    // a.f(x); null when no child is an expression.
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  @Override
  public @Nullable JSExpression getStubSafeMethodExpression() {
    // No stub keeps the callee here: the tree is read.
    return getMethodExpression();
  }

  @Override
  public boolean isRequireCall() {
    // Matches only an unqualified callee named require with exactly one quoted literal argument:
    // require('fs') is true, while obj.require('fs'), require(name) and require('a', 'b') are
    // false.
    JSExpression[] arguments = getArguments();
    return getMethodExpression() instanceof JSReferenceExpression reference && reference.getQualifier() == null &&
           "require".equals(reference.getReferenceName()) &&
           arguments.length == 1 && arguments[0] instanceof JSLiteralExpression literal && literal.isQuotedLiteral();
  }

  @Override
  public @NotNull PsiElement getPsiContext() {
    return this;
  }

  @Override
  public @Nullable JSType getQualifierType() {
    // Only a qualified callee yields a type: for a.f(x) the type of a is computed, and f(x) gives
    // null.
    return getMethodExpression() instanceof JSReferenceExpression reference && reference.getQualifier() != null
           ? JSResolveUtil.getExpressionJSType(reference.getQualifier())
           : null;
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    // With no type argument list, or a list with no type declarations, an empty array comes back
    // instead of null; f<string, number>() gives both types in order.
    TypeScriptTypeArgumentList list = PsiTreeUtil.getChildOfType(this, TypeScriptTypeArgumentList.class);
    JSTypeDeclaration[] types = list != null ? PsiTreeUtil.getChildrenOfType(list, JSTypeDeclaration.class) : null;
    return types != null ? types : new JSTypeDeclaration[0];
  }

  @Override
  public boolean isNewExpression() {
    return false;
  }

  @Override
  public int getArgumentSize() {
    return getArguments().length;
  }

  @Override
  public @NotNull List<JSType> getArgumentTypes(@NotNull Function<? super JSExpression, ? extends JSType> argumentTypeFactory) {
    // Holds one entry per argument, in argument order, even when the factory returns null, so the
    // list size equals the argument count.
    List<JSType> types = new ArrayList<>();
    for (JSExpression argument : getArguments()) {
      types.add(argumentTypeFactory.apply(argument));
    }
    return types;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the call-specific callback; any other visitor sees a plain element.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSCallExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
