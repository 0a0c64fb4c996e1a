package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** {{$name(args)}}: a generated value. */
public interface HttpDynamicVariable extends HttpVariableBase {
  @Nullable HttpDynamicVariableExpr getDynamicVariableExpr();

  @Override
  @NotNull String getName();
}
