package com.intellij.httpClient.http.request.lexer;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * What the .http lexer needs to know from the installed request executors: which words are
 * methods and which scheme a URL without one gets.
 */
public interface HttpRequestLexerDistributionDetailsService {
  @NotNull HttpClientExtensionLexemesManager provideExtensionsLexemesManager();

  boolean isAcceptedMethod(@Nullable String tokenText);

  @NotNull Collection<String> allSupportedMethods();

  @Nullable String getDefaultScheme(@NotNull String method);

  static @NotNull HttpRequestLexerDistributionDetailsService getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestLexerDistributionDetailsService.class);
  }
}
