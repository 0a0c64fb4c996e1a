/*
 * Injects a language into the body of an HTTP request's messages group. For each messages-group
 * element, it first lets every applicable custom body injector register its own injections. It
 * then resolves the body's MIME type, from the enclosing content descriptor or else from implicit
 * MIME type providers, and maps it to a language. All non-empty body messages go into one
 * injection session, split at variable references so each variable reads as its substituted value
 * in the injected text.
 */
package com.intellij.httpClient.injection.http.request;

import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpMessageBody;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestContentDescriptor;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.lang.Language;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public final class HttpRequestBodyInjector implements MultiHostInjector {

  /**
   * Returned by elementsToInjectIn, so only messages-group elements reach getLanguagesToInject.
   */
  private static final List<Class<? extends HttpRequestMessagesGroup>> INJECTION_CONTEXT =
    Collections.singletonList(HttpRequestMessagesGroup.class);

  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar,
                                   @NotNull PsiElement context) {
    if (!(context instanceof HttpRequestMessagesGroup)) return;

    HttpRequest httpRequest = PsiTreeUtil.getParentOfType(context, HttpRequest.class);
    if (httpRequest != null) {
      // Custom injectors run before, and regardless of, the language lookup below, so they still
      // apply when no language is found.
      List<HttpClientCustomBodyInjector> bodyInjectors = HttpClientCustomBodyInjector.Companion.findAllApplicable(httpRequest);
      for (HttpClientCustomBodyInjector bodyInjector : bodyInjectors) {
        bodyInjector.provideInjection(registrar, (HttpRequestMessagesGroup)context);
      }
    }
    Language language = getInjectedLanguage(context);
    if (language == null) return;
    // Empty body parts are dropped so they contribute no host places.
    List<HttpMessageBody> messages = ((HttpRequestMessagesGroup)context).getRequestMessageList()
      .stream()
      .filter(it -> it instanceof HttpMessageBody && it.getTextLength() > 0)
      .map(it -> (HttpMessageBody)it)
      .toList();
    // Returning before startInjecting avoids opening an injection that would receive no places.
    if (messages.isEmpty()) {
      return;
    }

    MultiHostRegistrar injector = registrar.startInjecting(language);

    // Looked up once per call and shared by all bodies of this group.
    HttpRequestVariableSubstitutor substitutor = HttpRequestVariableSubstitutor.getDefault(context.getProject(), context.getContainingFile());

    for (int i = 0; i < messages.size(); i++) {
      HttpMessageBody message = messages.get(i);
      final String messageBody = message.getText();
      // Bodies are joined with a newline suffix and the last gets none, so two bodies give body1,
      // a newline, then body2; offset 0 because the whole element text is passed.
      injectBody(injector, substitutor, message, messageBody, i == messages.size() - 1 ? null : "\n", 0);
    }
    // Closes the single session opened above, after every body's places have been added.
    injector.doneInjecting();
  }

  /**
   * Registers messageText as host places cut at each variable range, each place carrying the
   * substituted value as suffix. For example, with one variable range 2..7 in a 9-character text,
   * places are 0..2 followed by the variable's value, then 7..9 followed by suffix. messageOffset
   * shifts all ranges when messageText starts inside the message element.
   */
  public static void injectBody(@NotNull MultiHostRegistrar injector,
                                @NotNull HttpRequestVariableSubstitutor substitutor,
                                @NotNull HttpMessageBody message,
                                @NotNull String messageText,
                                @Nullable @NonNls String suffix,
                                int messageOffset) {
    // Start of the next literal segment, just past the previous variable.
    int lastVariableRangeEndOffset = 0;
    // Text between variables becomes a host place; each variable's value is appended as that place's suffix
    for (TextRange variableRange : HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageText)) {
      String variableName = HttpRequestPsiUtils.getVariableExpressionRange(messageText, variableRange).substring(messageText);

      // The name is also passed as the default value, so what appears when the substitutor finds
      // no value depends on that default.
      injector.addPlace(null,
                        substitutor.getVariableValue(variableName, variableName, message.getProject(), null),
                        message,
                        TextRange.create(lastVariableRangeEndOffset, variableRange.getStartOffset()).shiftRight(messageOffset));
      lastVariableRangeEndOffset = variableRange.getEndOffset();
    }
    // Added even when the trailing range is empty, so the suffix is always attached.
    injector.addPlace(null, suffix, message, TextRange.create(lastVariableRangeEndOffset, messageText.length()).shiftRight(messageOffset));
  }

  private static @Nullable Language getInjectedLanguage(@NotNull PsiElement context) {
    // An explicit content type on the request takes priority over implicit providers.
    HttpRequestContentDescriptor descriptor = PsiTreeUtil.getParentOfType(context, HttpRequestContentDescriptor.class);
    String mimeType = null;
    if (descriptor != null) {
      mimeType = descriptor.getMimeType();
    }

    if (mimeType == null) {
      HttpRequest httpRequest = PsiTreeUtil.getParentOfType(context, HttpRequest.class);
      if (httpRequest == null) return null;

      // The first provider returning a non-null type wins, in extension-list order.
      for (ImplicitMimeTypeProvider it : ImplicitMimeTypeProvider.EP_NAME.getExtensionList()) {
        mimeType = it.getRequestPayloadMimeType(httpRequest);
        if (mimeType != null) break;
      }
    }
    return getLanguageByMimeType(mimeType);
  }

  static @Nullable Language getLanguageByMimeType(@Nullable String mimeType) {
    if (mimeType == null) return null;
    // Structured-suffix types such as application/hal+json are treated as plain JSON.
    if (mimeType.endsWith("+json")) {
      mimeType = "application/json";
    }
    // When several languages share the MIME type, the first is used; an unknown type yields null
    // and no injection.
    return ContainerUtil.getFirstItem(Language.findInstancesByMimeType(mimeType));
  }


  @Override
  public @NotNull List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    return INJECTION_CONTEXT;
  }
}
