package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function: declaration, expression, method or accessor.
 */
public interface JSFunction extends JSFunctionItem, JSSourceElement, JSAttributeListOwner, JSExecutionScope, JSSuppressionHolder,
                                    JSQualifiedNamedElement, PsiNameIdentifierOwner {
  /** What the function is: plain, a property getter or setter, or a class constructor. */
  enum FunctionKind {
    SIMPLE, GETTER, SETTER, CONSTRUCTOR
  }

  @NotNull FunctionKind getKind();

  /** True for a class constructor. */
  default boolean isConstructor() {
    return getKind() == FunctionKind.CONSTRUCTOR;
  }

  @Override
  JSParameterListElement @NotNull [] getParameters();

  @Nullable JSParameterList getParameterList();

  /** The parameters as variables ({@link #getParameters()} as PSI). */
  JSParameter @NotNull [] getParameterVariables();

  /** True for an arrow function ({@code (a) => a}). */
  default boolean isArrowFunction() {
    return getNode().findChildByType(JSTokenTypes.EQGT) != null;
  }

  /** The body in braces; null for an arrow function with an expression body, or where the code is incomplete. */
  default @Nullable JSBlockStatement getBlock() {
    return PsiTreeUtil.getChildOfType(this, JSBlockStatement.class);
  }

  /** The return type written after the parameter list ({@code function f(): number}); null where none is written. */
  default @Nullable JSTypeDeclaration getReturnTypeElement() {
    return PsiTreeUtil.getChildOfType(this, JSTypeDeclaration.class);
  }

  /** True where the return type is declared: written after the parameter list or given by the doc comment's returns tag. */
  default boolean hasExplicitlyDeclaredReturnType() {
    return getReturnTypeElement() != null ||
           JSDocumentationUtils.findDocComment(this) instanceof JSDocComment comment && comment.getReturnType() != null;
  }

  /** The identifier the name is written in; null where none is. */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(JSKeywordSets.IDENTIFIER_NAMES);
    return name != null ? name.getPsi() : null;
  }
}
