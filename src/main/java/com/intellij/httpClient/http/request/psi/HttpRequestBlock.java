package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** One request of a file with what precedes it: comments, file variables, a pre-request script. */
public interface HttpRequestBlock extends HttpRequestCompositeElement {
  @NotNull HttpRequest getRequest();

  @Nullable HttpPreRequestHandler getPreRequestHandler();

  @NotNull List<HttpFileVariable> getFileVariableList();
}
