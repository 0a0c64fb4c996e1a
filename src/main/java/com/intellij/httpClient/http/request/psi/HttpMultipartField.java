/*
 * Models one part of a multipart body, which carries headers through HttpRequestContentDescriptor
 * and holds content messages.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** One part of a multipart body: its headers and content. */
public interface HttpMultipartField extends HttpRequestContentDescriptor {
  /**
   * Nullable group node that wraps the part's messages.
   */
  @Nullable HttpRequestMessagesGroup getRequestMessagesGroup();

  /**
   * Non-null list, so a part with no content can be iterated without a null check.
   */
  @NotNull List<HttpRequestMessage> getRequestMessages();

  /**
   * Nullable header value describing the part, with its options read through getHeaderFieldOption.
   */
  @Nullable HttpHeaderFieldValue getMultipartFieldDescription();
}
