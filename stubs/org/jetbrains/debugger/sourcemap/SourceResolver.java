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

  public SourceResolver(@NotNull List<String> rawSources, boolean trimFileScheme, @Nullable Url baseUrl) {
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
}
