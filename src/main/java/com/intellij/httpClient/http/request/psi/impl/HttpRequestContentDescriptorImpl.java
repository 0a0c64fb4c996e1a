/*
 * Shared base for elements that carry header fields, answering header lookup by name and a MIME
 * type from Content-Type. Subclasses only need headers as direct children; every lookup scans them
 * anew on each call.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpRequestContentDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Locale;

/**
 * An element with headers: a request or a part of a multipart body.
 */
public abstract class HttpRequestContentDescriptorImpl extends HttpRequestCompositeElementImpl implements HttpRequestContentDescriptor {
  protected HttpRequestContentDescriptorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull List<HttpHeaderField> getHeaderFieldList() {
    // Headers are taken in document order, which is what makes the earliest match win in the name
    // lookup.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpHeaderField.class);
  }

  @Override
  public @Nullable HttpHeaderField getHeaderField(@NotNull String name) {
    return getHeaderField(getHeaderFieldList(), name);
  }

  /**
   * Header names compare case-insensitively; the first header of that name wins.
   */
  public static @Nullable HttpHeaderField getHeaderField(@NotNull List<HttpHeaderField> fields, @NotNull String name) {
    for (HttpHeaderField field : fields) {
      if (field.getName().equalsIgnoreCase(name)) return field;
    }
    // Reached when no header matches, including for an empty list.
    return null;
  }

  /**
   * The Content-Type as written, lower-cased and without its options (e.g. "; charset=...").
   */
  @Override
  public @Nullable String getMimeType() {
    HttpHeaderField field = getHeaderField("Content-Type");
    // A Content-Type header without a value child is treated like a missing header.
    HttpHeaderFieldValue value = field != null ? field.getHeaderFieldValue() : null;
    if (value == null) return null;
    String text = value.getText();
    int semicolon = text.indexOf(';');
    // For "Application/JSON; charset=UTF-8" the part before the semicolon becomes
    // "application/json"; Locale.ROOT keeps lower-casing independent of the default locale.
    String mimeType = (semicolon >= 0 ? text.substring(0, semicolon) : text).trim().toLowerCase(Locale.ROOT);
    // A value blank before any semicolon, such as "; charset=x", gives null rather than an empty
    // string.
    return mimeType.isEmpty() ? null : mimeType;
  }
}
