// Stand-in for the host platform's UAST UElement: a node of the language-independent tree over a file's PSI.
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface UElement {
  /** The PSI element this node was made from. */
  @Nullable PsiElement getSourcePsi();

  @Nullable UElement getUastParent();
}
