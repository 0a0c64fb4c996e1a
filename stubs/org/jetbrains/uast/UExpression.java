// Stand-in for the host platform's UAST UExpression: an expression node.
package org.jetbrains.uast;

import org.jetbrains.annotations.Nullable;

public interface UExpression extends UElement {
  /** The expression's constant value, or null when it has none. */
  @Nullable Object evaluate();
}
