// Stand-in for the JSON-schema plug-in's ContentAwareJsonSchemaFileProvider: a schema chosen from a file's content (extension point).
package com.jetbrains.jsonSchema.extension;

import com.intellij.psi.PsiFile;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentAwareJsonSchemaFileProvider {
  @Nullable VirtualFile getSchemaFile(@NotNull PsiFile psiFile);
}
