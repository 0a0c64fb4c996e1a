package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Something that carries headers: a request or a multipart field. */
public interface HttpRequestContentDescriptor extends HttpRequestCompositeElement {
  @NotNull List<HttpHeaderField> getHeaderFieldList();

  @Nullable HttpHeaderField getHeaderField(@NotNull String name);

  /**
   * The mime type of the content, from its Content-Type header (lower-cased, without options).
   */
  @Nullable String getMimeType();
}
