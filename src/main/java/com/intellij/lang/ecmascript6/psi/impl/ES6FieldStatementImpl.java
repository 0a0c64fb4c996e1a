package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * A class field statement: the fields one statement declares in a class body.
 */
public class ES6FieldStatementImpl extends JSVarStatementImpl {
  public ES6FieldStatementImpl(@NotNull ASTNode node) {
    super(node);
  }
}
