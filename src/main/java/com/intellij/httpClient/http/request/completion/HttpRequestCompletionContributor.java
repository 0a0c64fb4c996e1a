/*
 * Registers three basic-completion providers, each tied to a PSI pattern at the caret, so the
 * provider that runs depends on where the caret is.
 */
package com.intellij.httpClient.http.request.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpVariable;

import static com.intellij.patterns.PlatformPatterns.psiElement;

/**
 * Completes variable names in .http files: environment, file and global variables after "{{",
 * dynamic variables after "{{$", in requests and in message bodies.
 */
public class HttpRequestCompletionContributor extends CompletionContributor {
  public HttpRequestCompletionContributor() {
    // Identifiers inside `{{$...}}` get the dynamic-variable provider; the ProviderType passed to
    // the shared factory selects which provider is returned.
    extend(CompletionType.BASIC, psiElement(HttpRequestElementTypes.IDENTIFIER).inside(HttpDynamicVariable.class),
           HttpVariableCompletionProvider.getProvider(HttpVariableCompletionProvider.ProviderType.DYNAMIC_VARIABLE));
    extend(CompletionType.BASIC, psiElement(HttpRequestElementTypes.IDENTIFIER).inside(HttpVariable.class),
           HttpVariableCompletionProvider.getProvider(HttpVariableCompletionProvider.ProviderType.ENVIRONMENT_VARIABLE));
    // This pattern is the MESSAGE_TEXT token itself, with no enclosing variable element required,
    // and a separate provider handles it.
    extend(CompletionType.BASIC, psiElement(HttpRequestElementTypes.MESSAGE_TEXT), new HttpVariableInMessageBodyCompletionProvider());
  }
}
