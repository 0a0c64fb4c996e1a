package com.intellij.lang.javascript.service.highlighting;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The highlighting request running for each file, with the document version it was sent for, so that a later pass can
 * take its result instead of sending the request again.
 */
public final class JSLanguageServiceHighlightingStateHolder {
  private final Map<VirtualFile, CalcState> myStates = new ConcurrentHashMap<>();

  public record CalcState(@NotNull Future<List<JSAnnotationError>> future, long docTimeStamp) {
  }

  public @Nullable CalcState getState(@NotNull PsiFile file) {
    return myStates.get(file.getViewProvider().getVirtualFile());
  }

  public void saveState(@NotNull PsiFile file, @NotNull CalcState state) {
    myStates.put(file.getViewProvider().getVirtualFile(), state);
  }

  public void reset(@NotNull PsiFile file) {
    myStates.remove(file.getViewProvider().getVirtualFile());
  }
}
