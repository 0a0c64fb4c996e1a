// Stand-in for the script debugger's SourceResolver: turns a source map's raw "sources" into urls, relative ones against the map's url.
package org.jetbrains.debugger.sourcemap;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Url;
import com.intellij.util.UrlImpl;
import com.intellij.util.Urls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class SourceResolver {
  private final Url[] canonicalizedUrls;
  private final List<String> myRawSources;

  /** A resolver over urls already canonical. */
  public SourceResolver(Url @NotNull [] urls) {
    canonicalizedUrls = urls;
    myRawSources = java.util.Arrays.stream(urls).map(Url::toExternalForm).toList();
  }

  public SourceResolver(@NotNull List<String> rawSources, boolean trimFileScheme, @Nullable Url baseUrl) {
    myRawSources = List.copyOf(rawSources);
    canonicalizedUrls = new Url[rawSources.size()];
    for (int i = 0; i < rawSources.size(); i++) {
      canonicalizedUrls[i] = canonicalizeUrl(rawSources.get(i), baseUrl, trimFileScheme);
    }
  }

  public Url @NotNull [] getCanonicalizedUrls() {
    return canonicalizedUrls;
  }

  private static @NotNull Url canonicalizeUrl(@NotNull String url, @Nullable Url baseUrl, boolean trimFileScheme) {
    if (trimFileScheme && url.startsWith("file://")) {
      url = url.substring("file://".length());
    }
    if (url.contains("://")) {
      Url parsed = Urls.parseEncoded(url);
      if (parsed != null) return parsed;
    }
    if (FileUtil.isAbsolute(url) || baseUrl == null) {
      return new UrlImpl("file", null, FileUtil.toCanonicalPath(url, '/'), null);
    }
    String basePath = baseUrl.getPath();
    int lastSlash = basePath.lastIndexOf('/');
    String path = FileUtil.toCanonicalPath((lastSlash < 0 ? "" : basePath.substring(0, lastSlash + 1)) + url, '/');
    return new UrlImpl(baseUrl.getScheme(), baseUrl.getAuthority(), path, null);
  }

  public @NotNull List<String> getRawSources() {
    return myRawSources;
  }

  /** The url of the mapping's source, null for a mapping without one. */
  public @Nullable Url getSource(@NotNull MappingEntry entry) {
    int index = entry.getSource();
    return index < 0 || index >= canonicalizedUrls.length ? null : canonicalizedUrls[index];
  }

  /** The index of the source with this url or, for local files, this path; else what the resolver finds; -1 when none. */
  public int findSourceIndex(@NotNull Url sourceUrl, @Nullable com.intellij.openapi.vfs.VirtualFile sourceFile,
                             @Nullable kotlin.Lazy<? extends SourceFileResolver> resolver, boolean localFileUrlOnly) {
    for (int i = 0; i < canonicalizedUrls.length; i++) {
      if (Urls.equals(canonicalizedUrls[i], sourceUrl, true, true)) return i;
    }
    if (sourceFile != null) {
      int index = findSourceIndex(sourceFile, localFileUrlOnly);
      if (index >= 0) return index;
    }
    SourceFileResolver fileResolver = resolver == null ? null : resolver.getValue();
    return fileResolver == null ? -1 : fileResolver.resolve(myRawSources);
  }

  public int findSourceIndex(@NotNull com.intellij.openapi.vfs.VirtualFile sourceFile, boolean localFileUrlOnly) {
    for (int i = 0; i < canonicalizedUrls.length; i++) {
      Url url = canonicalizedUrls[i];
      if ((url.isInLocalFileSystem() || !localFileUrlOnly && url.getScheme() == null) && url.getPath().equals(sourceFile.getPath())) return i;
    }
    return -1;
  }
}
