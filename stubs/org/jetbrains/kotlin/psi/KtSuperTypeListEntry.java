// Stand-in for the Kotlin plug-in's KtSuperTypeListEntry: one supertype in a class header.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.Nullable;

public interface KtSuperTypeListEntry extends KtElement {
  @Nullable KtTypeReference getTypeReference();
}
