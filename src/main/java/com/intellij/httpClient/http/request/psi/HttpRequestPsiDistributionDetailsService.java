package com.intellij.httpClient.http.request.psi;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * References of paths in .http files (input files, handler scripts, output files) to the files they
 * name, as the installed IDE resolves them; absent where file references are not available.
 */
public interface HttpRequestPsiDistributionDetailsService {
  void putFileReferences(@NotNull HttpFilePath filePath, @NotNull List<PsiReference> references, boolean soft);

  PsiReference @NotNull [] provideOutputFileReferences(@NotNull HttpOutputFilePath filePath);

  static @Nullable HttpRequestPsiDistributionDetailsService getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestPsiDistributionDetailsService.class);
  }
}
