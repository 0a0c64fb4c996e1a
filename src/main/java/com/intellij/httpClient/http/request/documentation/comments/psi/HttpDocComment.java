package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The comment lines with tags ("# @name login", "# @no-redirect") right before a request.
 */
public interface HttpDocComment extends PsiElement {
  @NotNull List<HttpDocTag> getTags();
}
