// Stand-in for the host platform's FileReferenceResolver: a context item that resolves and completes the segments of a file reference itself.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface FileReferenceResolver {
  @Nullable PsiFileSystemItem resolveFileReference(@NotNull FileReference reference, @NotNull String name);

  @NotNull Collection<Object> getVariants(@NotNull FileReference reference);
}
