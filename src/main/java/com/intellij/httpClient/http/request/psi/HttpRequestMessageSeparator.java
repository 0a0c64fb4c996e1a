package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** The "===" line before a message of a WebSocket or GraphQL body, with its "wait-for-server" option. */
public interface HttpRequestMessageSeparator extends HttpRequestCompositeElement {
  @Nullable PsiElement getWaitServerOption();
}
