/*
 * Represents a TypeScript `typeof` type query and works out the type it denotes.
 * `getReferenceText` reads the queried name from the stub when there is one, or else from the
 * parsed expression. `calculateType` builds a type from that text when it may, builds it from the
 * expression itself when it may not, and falls back to the any type when there is no expression.
 * `canUseTypeOf` decides whether the text-only form is allowed, based on where the query sits.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCastExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeofTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOfJSTypeImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.AstLoadingFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeofTypeImpl extends JSStubElementImpl<TypeScriptTypeofTypeStub> implements TypeScriptTypeofType {
  public TypeScriptTypeofTypeImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptTypeofTypeImpl(TypeScriptTypeofTypeStub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get the specific callback; any other visitor takes the generic path.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptTypeOfType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public String getReferenceText() {
    // Reading from the green stub avoids loading the AST just to get the name.
    TypeScriptTypeofTypeStub stub = getGreenStub();
    if (stub != null) {
      return stub.getReferenceText();
    }

    JSExpression expression = getExpression();
    // Only one level of parentheses is removed, so `typeof (a.b)` gives "a.b", while `((a.b))`
    // still leaves a parenthesized expression and so yields null.
    if (expression instanceof JSParenthesizedExpression) {
      expression = ((JSParenthesizedExpression)expression).getInnerExpression();
    }
    // Only reference expressions that pass the accuracy check produce text; a call or other
    // expression returns null and leaves the work to the expression path.
    if (expression instanceof JSReferenceExpression && JSSymbolUtil.isAccurateReferenceExpression((JSReferenceExpression)expression)) {
      return expression.getText();
    }
    return null;
  }

  @Override
  public JSExpression getExpression() {
    // Takes the first child whose element type is in the expression set, or null if the query has
    // no expression.
    ASTNode node = getNode().findChildByType(JSElementTypes.EXPRESSIONS);
    return node != null ? (JSExpression)node.getPsi() : null;
  }

  @NotNull
  @Override
  public JSType calculateType() {
    final String text = getReferenceText();
    // For `typeof Foo.bar` in a top-level annotation, "Foo.bar" is not `this`-qualified, so the
    // type is kept by its text; `this.x`, or a query inside a function body, falls through to the
    // expression path.
    if (text != null && !hasThisQualifier(text) && canUseTypeOf(this)) {
      return new TypeScriptTypeOfJSTypeImpl(text, JSTypeSourceFactory.createTypeSource(this, true));
    }

    final PsiFile containingFile = getContainingFile();
    // Tree loading is forced because a stub-backed element must reach its expression here.
    JSExpression expression = AstLoadingFilter.forceAllowTreeLoading(containingFile, () -> getExpression());
    if (expression != null) {
      return new JSTypeofTypeImpl(expression, JSTypeSourceFactory.createTypeSource(this, true));
    }

    return JSAnyType.get(this);
  }

  private static boolean hasThisQualifier(String text) {
    // Matches "this" and "this.x" exactly, but not a name such as "thisValue".
    return text.equals("this") || text.startsWith("this.");
  }

  private static boolean canUseTypeOf(@Nullable PsiElement e) {
    // Finds the nearest enclosing declaration owner, type alias or cast expression.
    JSElement context = PsiTreeUtil.getContextOfType(e, JSTypeDeclarationOwner.class, TypeScriptTypeAlias.class, TypeScriptCastExpression.class);
    // Inside a cast, the text form is allowed only for Flow.
    if (context instanceof TypeScriptCastExpression && !DialectDetector.isFlow(context)) return false;
    // For a parameter, the search for an enclosing function or block starts at its function, so
    // the parameter's own function is not counted against it.
    if (context instanceof JSParameter) {
      context = ((JSParameter)context).getDeclaringFunction();
    }
    // The text form is allowed only when no function or block statement encloses the context,
    // because names inside those bodies are local.
    return PsiTreeUtil.getContextOfType(context, JSFunction.class, JSBlockStatement.class) == null;
  }
}
