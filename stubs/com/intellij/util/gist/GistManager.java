// Stand-in for the host platform's GistManager: makes gists; a virtual-file gist keeps its data in memory (no persistent cache).
package com.intellij.util.gist;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.io.DataExternalizer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class GistManager {
  private static final GistManager INSTANCE = new GistManager();

  public static @NotNull GistManager getInstance() {
    return INSTANCE;
  }

  public <Data> @NotNull VirtualFileGist<Data> newVirtualFileGist(@NotNull String id,
                                                                 int version,
                                                                 @NotNull DataExternalizer<Data> externalizer,
                                                                 @NotNull VirtualFileGist.GistCalculator<Data> calculator) {
    // The id, version and externalizer are ignored here: data stays in memory only, whereas the
    // platform's gist stores it persistently under its id and version.
    return new VirtualFileGistImpl<>(calculator);
  }

  public <Data> @NotNull PsiFileGist<Data> newPsiFileGist(@NotNull String id,
                                                         int version,
                                                         @NotNull DataExternalizer<Data> externalizer,
                                                         @NotNull java.util.function.Function<? super com.intellij.psi.PsiFile, ? extends Data> calculator) {
    // Unlike the platform's gist, this one keeps nothing and runs the calculator again on every
    // request.
    return calculator::apply;
  }

  /** Data computed on request and kept per project and file with the file's stamp and length; computed again once they differ. */
  private static final class VirtualFileGistImpl<Data> implements VirtualFileGist<Data> {
    private final VirtualFileGist.GistCalculator<Data> myCalculator;
    private final Map<List<Object>, Object[]> myData = new ConcurrentHashMap<>();

    private VirtualFileGistImpl(@NotNull VirtualFileGist.GistCalculator<Data> calculator) {
      myCalculator = calculator;
    }

    @Override
    public @Nullable Data getFileData(@Nullable Project project, @NotNull VirtualFile file) {
      Supplier<Data> kept = getUpToDateOrNull(project, file);
      if (kept != null) return kept.get();
      long stamp = file.getModificationStamp();
      long length = file.getLength();
      Data data = myCalculator.calcData(project, file);
      myData.put(Arrays.asList(project, file), new Object[]{data, stamp, length});
      return data;
    }

    @Override
    public @Nullable Supplier<Data> getUpToDateOrNull(@Nullable Project project, @NotNull VirtualFile file) {
      Object[] kept = myData.get(Arrays.asList(project, file));
      if (kept == null || (Long)kept[1] != file.getModificationStamp() || (Long)kept[2] != file.getLength()) return null;
      //noinspection unchecked
      return () -> (Data)kept[0];
    }
  }
}
