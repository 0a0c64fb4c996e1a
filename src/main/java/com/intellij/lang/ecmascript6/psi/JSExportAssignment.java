package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import org.jetbrains.annotations.Nullable;

/**
 * An assignment that exports a value from a module ({@code export default x}, {@code module.exports = x}, {@code export = x}).
 */
public interface JSExportAssignment extends JSElement {
  /** The dotted name of the exported reference ({@code some.reference} in {@code module.exports = some.reference}); null where the value is no plain reference. */
  @Nullable String getInitializerReference();

  /** The exported element, read from the stub where the assignment has one. */
  @Nullable JSElement getStubSafeElement();

  /** The exported expression, read from the tree. */
  @Nullable JSExpression getExpression();
}
