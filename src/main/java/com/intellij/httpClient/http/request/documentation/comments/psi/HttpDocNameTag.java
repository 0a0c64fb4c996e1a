package com.intellij.httpClient.http.request.documentation.comments.psi;

import org.jetbrains.annotations.Nullable;

/**
 * "@name login" (or "@name = login"): the name the request is found and referred to by.
 */
public interface HttpDocNameTag extends HttpDocTag {
  @Nullable String getName();
}
