package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Body text as written; other languages are injected into it. */
public interface HttpMessageBody extends HttpRequestMessage, PsiLanguageInjectionHost {
  /** The "===" line this message starts with, in a WebSocket or GraphQL body. */
  @Nullable HttpRequestMessageSeparator getRequestMessageSeparator();

  /** The message's own text in this element: after its separator line, without the line break that ends it. */
  @NotNull TextRange getContentRange();
}
