/*
 * PSI element for a request's message body that also serves as an injection host for the body
 * text. getContentRange marks the injectable part by skipping the optional separator line and
 * trailing line breaks; updateText rebuilds the body by parsing a throwaway request and swapping
 * its body in.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.httpClient.http.request.psi.references.HttpVariableInMessageBodyReferenceProvider;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class HttpMessageBodyImpl extends HttpRequestCompositeElementImpl implements HttpMessageBody {
  public HttpMessageBodyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable HttpRequestMessageSeparator getRequestMessageSeparator() {
    return findChildByClass(HttpRequestMessageSeparator.class);
  }

  @Override
  public @NotNull TextRange getContentRange() {
    String text = getText();
    HttpRequestMessageSeparator separator = getRequestMessageSeparator();
    // Offsets are relative to this element: with the body starting at 100 and the separator ending
    // at 108, start is 8.
    int start = separator == null ? 0 : separator.getTextRange().getEndOffset() - getTextRange().getStartOffset();
    // the rest of the separator line
    if (separator != null) {
      while (start < text.length() && text.charAt(start) != '\n') start++;
      // Steps past the newline so content begins on the next line; if none follows, start equals
      // the length and the range is empty.
      if (start < text.length()) start++;
    }
    // Trailing CR and LF are dropped but never past start; body text "a\r\n" with no separator
    // gives the range 0 to 1.
    int end = text.length();
    while (end > start && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) end--;
    return new TextRange(start, end);
  }

  /**
   * One reference per {{variable}} in the body text (see HttpVariableInMessageBodyReferenceProvider).
   */
  @Override
  public PsiReference @NotNull [] getReferences() {
    return new HttpVariableInMessageBodyReferenceProvider().getReferencesByElement(this, new ProcessingContext());
  }

  @Override
  public boolean isValidHost() {
    return true;
  }

  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    HttpRequest request = PsiTreeUtil.getParentOfType(this, HttpRequest.class);
    String method = request != null ? request.getHttpMethod() : "POST";
    // The enclosing request's method is reused so the dummy request parses the body alike, with
    // POST when none encloses it; the blank line makes the text a body.
    HttpRequestPsiFile file = HttpRequestPsiFactory.createDummyFile(getProject(), method + " http://localhost\n\n" + text);
    HttpMessageBody body = PsiTreeUtil.findChildOfType(file, HttpMessageBody.class);
    // If the dummy file yields no body, nothing is replaced and this element is returned.
    return body != null ? (PsiLanguageInjectionHost)replace(body) : this;
  }

  @Override
  public @NotNull LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
    return LiteralTextEscaper.createSimple(this);
  }
}
