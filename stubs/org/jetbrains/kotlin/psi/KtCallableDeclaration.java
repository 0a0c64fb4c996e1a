// Stand-in for the Kotlin plug-in's KtCallableDeclaration: a function, property or parameter declaration.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface KtCallableDeclaration extends KtDeclaration, PsiNameIdentifierOwner {
  @NotNull List<KtParameter> getValueParameters();

  @Nullable KtTypeReference getTypeReference();

  @Nullable KtTypeReference setTypeReference(@Nullable KtTypeReference typeRef);

  @Nullable KtTypeReference getReceiverTypeReference();
}
