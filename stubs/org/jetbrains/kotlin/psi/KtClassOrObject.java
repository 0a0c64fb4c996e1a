// Stand-in for the Kotlin plug-in's KtClassOrObject: a Kotlin class or object with the declarations in its body.
package org.jetbrains.kotlin.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface KtClassOrObject extends KtClassLikeDeclaration {
  @NotNull List<KtDeclaration> getDeclarations();

  @NotNull List<KtParameter> getPrimaryConstructorParameters();

  @Nullable KtClassBody getBody();

  @Nullable KtSuperTypeList getSuperTypeList();
}
