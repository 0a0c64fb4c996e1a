/*
 * PSI element for an inline handler script that acts as an injection host for the script text.
 * Edits come back through updateText, which parses a throwaway request holding the new text and
 * replaces this element with the script body found there.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class HttpScriptBodyImpl extends HttpRequestCompositeElementImpl implements HttpScriptBody {
  public HttpScriptBodyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean isValidHost() {
    return true;
  }

  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    // The text is wrapped in a minimal GET request, after the > marker and inside {% %}
    // delimiters, so that it parses as a script body.
    HttpRequestPsiFile file = HttpRequestPsiFactory.createDummyFile(getProject(), "GET http://localhost\n\n> {%" + text + "%}\n");
    HttpScriptBody body = PsiTreeUtil.findChildOfType(file, HttpScriptBody.class);
    // replace returns the inserted copy, which becomes the new host; if parsing found no script
    // body this element is kept.
    return body != null ? (PsiLanguageInjectionHost)replace(body) : this;
  }

  @Override
  public @NotNull LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
    return LiteralTextEscaper.createSimple(this);
  }
}
