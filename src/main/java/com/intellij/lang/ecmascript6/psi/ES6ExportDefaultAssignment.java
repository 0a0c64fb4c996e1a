package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.Nullable;

/**
 * An export default assignment: export default expression.
 */
public interface ES6ExportDefaultAssignment extends JSStatement {
  /** The exported expression. */
  @Nullable JSExpression getExpression();
}
