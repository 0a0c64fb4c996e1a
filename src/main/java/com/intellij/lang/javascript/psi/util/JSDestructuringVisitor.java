package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.psi.tree.TokenSet;

/**
 * Walks the variables declared by destructuring patterns.
 */
public final class JSDestructuringVisitor {
  /** Variables and the patterns that hold them: what a declaration or pattern declares. */
  public static final TokenSet VAR_AND_CONTAINERS = TokenSet.orSet(JSExtendedLanguagesTokenSetProvider.VARIABLES,
                                                                   JSExtendedLanguagesTokenSetProvider.DESTRUCTURING_ELEMENTS,
                                                                   JSElementTypes.DESTRUCTURING_CONTAINERS,
                                                                   TokenSet.create(JSStubElementTypes.DESTRUCTURING_ARRAY_REST));

  private JSDestructuringVisitor() {
  }
}
