package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The value of a file variable. */
public interface HttpFileVariableValue extends HttpRequestCompositeElement {
  /** The {{variables}} the value uses. */
  @NotNull java.util.List<HttpVariable> getVariableList();
}
