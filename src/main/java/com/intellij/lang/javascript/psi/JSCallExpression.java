package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a call expression node.
 */
public interface JSCallExpression extends JSCallLikeExpression {
  /** The called expression, read from the stub where the call has one. */
  @Nullable JSExpression getStubSafeMethodExpression();

  /** Whether this is a CommonJS {@code require("...")} call. */
  boolean isRequireCall();

  /** The arguments in parentheses; null where there are none (a tagged template, or incomplete code). */
  default @Nullable JSArgumentList getArgumentList() {
    return PsiTreeUtil.getChildOfType(this, JSArgumentList.class);
  }

  /** The argument expressions, in order; empty where there is no argument list. */
  default JSExpression @NotNull [] getArguments() {
    JSArgumentList argumentList = PsiTreeUtil.getChildOfType(this, JSArgumentList.class);
    return argumentList != null ? argumentList.getArguments() : new JSExpression[0];
  }

  /** What the call adds to the indexes (a framework's implicit elements and user strings); null where it adds nothing. */
  default @Nullable JSElementIndexingData getIndexingData() {
    return null;
  }
}
