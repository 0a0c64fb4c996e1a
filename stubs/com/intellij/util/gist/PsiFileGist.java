// Stand-in for the host platform's PsiFileGist: data computed from a PSI file, here computed on each request.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFileGist<Data> {
  @Nullable Data getFileData(@NotNull PsiFile file);
}
