package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** {{name}}: an environment, file or script variable. */
public interface HttpVariable extends HttpVariableBase {
  /** The name between the braces. */
  @Nullable PsiElement getNameIdentifier();

  /** The declarations the name stands for: file variables, else environment properties. */
  ResolveResult @NotNull [] multiResolve(boolean incompleteCode);

  /** The one declaration, or null for none or several. */
  @Nullable PsiElement resolve();
}
