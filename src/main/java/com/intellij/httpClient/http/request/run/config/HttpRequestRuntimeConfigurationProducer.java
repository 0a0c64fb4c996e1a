package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the producers that make HTTP request run configurations from a place in a .http file.
 */
public abstract class HttpRequestRuntimeConfigurationProducer extends RunConfigurationProducer<HttpRequestRunConfiguration> {
  protected HttpRequestRuntimeConfigurationProducer() {
    super(HttpRequestRunConfigurationType.getInstance().getConfigurationFactories()[0]);
  }

  /** The request the element belongs to, also from the whitespace of its block. */
  protected static @Nullable HttpRequest findHttpRequestElement(@Nullable PsiElement element) {
    if (element == null) return null;
    HttpRequest request = PsiTreeUtil.getParentOfType(element, HttpRequest.class, false);
    if (request != null) return request;
    HttpRequestBlock block = PsiTreeUtil.getParentOfType(element, HttpRequestBlock.class, false);
    return block != null ? block.getRequest() : null;
  }

  /** The 1-based index of the request among the blocks of its file; -1 when it is in none. */
  protected static int getRequestIndex(@NotNull HttpRequest request) {
    HttpRequestBlock[] blocks = HttpRequestPsiUtils.getRequestBlocks(request.getContainingFile());
    for (int i = 0; i < blocks.length; i++) {
      if (blocks[i].getRequest() == request) return i + 1;
    }
    return -1;
  }
}
