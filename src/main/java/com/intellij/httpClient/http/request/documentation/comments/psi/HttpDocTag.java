package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.psi.PsiElement;

/**
 * One "@tag" line of a doc comment.
 */
public interface HttpDocTag extends PsiElement {
}
