package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** One argument of a dynamic variable: a number or a string. */
public interface HttpDynamicVariableArg extends HttpRequestCompositeElement {
  @Nullable com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue getValue();
}
