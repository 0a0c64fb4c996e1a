// Stand-in for the host platform's GistManager: makes gists; the stand-in keeps no persistent cache.
package com.intellij.util.gist;

import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;

public class GistManager {
  private static final GistManager INSTANCE = new GistManager();

  public static @NotNull GistManager getInstance() {
    return INSTANCE;
  }

  public <Data> @NotNull VirtualFileGist<Data> newVirtualFileGist(@NotNull String id,
                                                                 int version,
                                                                 @NotNull DataExternalizer<Data> externalizer,
                                                                 @NotNull VirtualFileGist.GistCalculator<Data> calculator) {
    return calculator::calcData;
  }

  public <Data> @NotNull PsiFileGist<Data> newPsiFileGist(@NotNull String id,
                                                         int version,
                                                         @NotNull DataExternalizer<Data> externalizer,
                                                         @NotNull java.util.function.Function<? super com.intellij.psi.PsiFile, ? extends Data> calculator) {
    return calculator::apply;
  }
}
