package com.intellij.lang.javascript.library;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript libraries known to be served from a CDN, found by their URL.
 */
public final class JSCDNLibManager {
  // the CDN catalogue the libraries are looked up in; none is bundled with the plug-in here
  private static final List<JSCDNLibrary> LIBRARIES = List.of();

  private JSCDNLibManager() {
  }

  public static @Nullable JSCDNLibrary getLibraryForUrl(@NotNull String url) {
    for (JSCDNLibrary library : LIBRARIES) {
      if (library.myUrl.equals(url) || library.myNonMinifiedUrl.equals(url)) {
        return library;
      }
    }
    return null;
  }

  public static final class JSCDNLibrary {
    private final @NotNull String myLibraryName;
    private final @NotNull String myUrl;
    private final @NotNull String myNonMinifiedUrl;

    public JSCDNLibrary(@NotNull String libraryName, @NotNull String url, @NotNull String nonMinifiedUrl) {
      myLibraryName = libraryName;
      myUrl = url;
      myNonMinifiedUrl = nonMinifiedUrl;
    }

    public @NotNull String getLibraryName() {
      return myLibraryName;
    }

    /**
     * The URL of the library's non-minified version; for a download, a protocol-relative URL gets https.
     */
    public @NotNull String getNonMinifiedUrl(boolean forDownload) {
      return forDownload && myNonMinifiedUrl.startsWith("//") ? "https:" + myNonMinifiedUrl : myNonMinifiedUrl;
    }
  }
}
