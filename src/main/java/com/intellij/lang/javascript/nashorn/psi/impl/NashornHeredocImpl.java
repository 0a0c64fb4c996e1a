/*
 * PSI node for a Nashorn heredoc expression. accept sends JavaScript visitors to their dedicated
 * heredoc visit method. Any other visitor falls back to the base class's generic expression
 * handling.
 */
package com.intellij.lang.javascript.nashorn.psi.impl;

import com.intellij.lang.javascript.JSCompositeElementType;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.impl.JSExpressionImpl;
import com.intellij.lang.javascript.psi.nashorn.NashornHeredoc;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public final class NashornHeredocImpl extends JSExpressionImpl implements NashornHeredoc {

  public NashornHeredocImpl(final JSCompositeElementType node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitNashornHeredoc(this);
    } else {
      super.accept(visitor);
    }
  }
}
