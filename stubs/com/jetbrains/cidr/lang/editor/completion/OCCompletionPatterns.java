// Stand-in for the C/C++ plug-in's OCCompletionPatterns: the places of C/C++ completion.
package com.jetbrains.cidr.lang.editor.completion;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCDeclarator;

public final class OCCompletionPatterns {
  /** An identifier token. */
  public static final PsiElementPattern.Capture<PsiElement> IDENTIFIER = PlatformPatterns.psiElement(OCTokenTypes.IDENTIFIER);
  /** The name being declared by a declarator. */
  public static final PsiElementPattern.Capture<PsiElement> NAME_IN_DECLARATION = IDENTIFIER.withParent(OCDeclarator.class);

  private OCCompletionPatterns() {
  }
}
