package com.intellij.httpClient;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of the HTTP client, loaded once when this class initializes.
 */
public final class RestClientIcons {
  public static final @NotNull Icon Http_requests_filetype = load("icons/http_requests_filetype.svg");

  private static @NotNull Icon load(@NotNull String path) {
    return IconLoader.getIcon(path, RestClientIcons.class);
  }
}
