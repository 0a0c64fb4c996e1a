package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** '< path': the body (part) is read from a file. */
public interface HttpInputFile extends HttpRequestMessage {
  @Nullable HttpFilePath getFilePath();
}
