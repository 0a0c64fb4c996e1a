// Stand-in for the Kotlin plug-in's KtClassInitializer: an init block of a class.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.Nullable;

public interface KtClassInitializer extends KtDeclaration {
  @Nullable KtExpression getBody();
}
