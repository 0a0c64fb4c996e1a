package com.intellij.lang.javascript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.psi.util.JSDestructuringContext;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * A declared variable, field or parameter.
 */
public interface JSVariable extends JSElement, JSInitializerOwner, JSConstStatusOwner, JSTypeDeclarationOwner {
  /** The declared name; null where the code is incomplete. */
  @Nullable String getName();

  /** The identifier the name is written in; null where none is. */
  default @Nullable PsiElement getNameIdentifier() {
    ASTNode name = getNode().findChildByType(JSKeywordSets.IDENTIFIER_NAMES);
    return name != null ? name.getPsi() : null;
  }

  /** True for a variable declared inside a function, which is not visible outside it. */
  boolean isLocal();

  /** True for a variable declared with const, which cannot be assigned again. */
  boolean isConst();

  /** Whether the variable is declared with {@code let}, {@code const}, {@code using} or {@code await using}, so it lives in its block only. */
  /** The var, let or const statement that declares the variable; null where it is declared elsewhere (a parameter, a for-in). */
  default @Nullable JSVarStatement getStatement() {
    // a name in a destructuring pattern ({@code const {a} = o}) is declared by the statement holding the pattern
    PsiElement parent = getParent();
    while (JSDestructuringUtil.isDestructuring(parent) || parent instanceof JSDestructuringElement) parent = parent.getParent();
    return parent instanceof JSVarStatement statement ? statement : null;
  }

  default boolean hasBlockScope() {
    JSVarStatement statement = getStatement();
    if (statement == null) return false;
    JSVarStatement.VarKeyword keyword = statement.getVarKeyword();
    return keyword == JSVarStatement.VarKeyword.LET || keyword == JSVarStatement.VarKeyword.CONST
           || keyword == JSVarStatement.VarKeyword.USING || keyword == JSVarStatement.VarKeyword.AWAIT_USING;
  }

  /** Whether the variable has its own initializer ({@code x = 1}). */
  default boolean hasOwnInitializer() {
    return getInitializer() != null;
  }

  /**
   * Whether the variable gets a value where it is declared: its own initializer or, for a name inside a destructuring
   * pattern, the initializer of the declaration the pattern belongs to.
   */
  default boolean hasInitializer() {
    if (hasOwnInitializer()) return true;
    if (!JSDestructuringUtil.isDestructuring(getParent())) return false;
    JSInitializerOwner outer = JSDestructuringContext.findDestructuringParents(this, it -> it instanceof JSInitializerOwner && !JSDestructuringUtil.isDestructuring(it)).getOuterElement();
    return outer != null && outer.getInitializer() != null;
  }

  /**
   * Where the variable is visible: the enclosing block for let and const, otherwise the enclosing function, class or file.
   */
  @Nullable PsiElement getDeclarationScope();

  /** The text of the initializer where it is a literal or a reference ({@code 1}, {@code a.b}); null otherwise. */
  @Nullable String getLiteralOrReferenceInitializerText();
}
