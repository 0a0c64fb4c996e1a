/*
 * Lets callers read, store and delete the auth info kept for an auth id. It also returns an id's
 * configuration as a concrete result typed by the configuration and a String, finds where the
 * configuration is declared, and tells whether an id is declared and whether its auth can be
 * refreshed.
 */
package com.intellij.httpClient.http.request.environment.auth;

import com.intellij.httpClient.executor.util.PartialResult;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An environment that declares auth configurations (`Security.Auth.<id>`) and keeps the tokens
 * their flows got.
 */
public interface HttpAuthAwareEnvironment {
  @Nullable HttpClientStoredAuthInfo getStoredAuth(@NotNull String id);

  @NotNull PartialResult.ConcreteResult<AuthConfiguration<?>, String> getConfig(@NotNull String id);

  void storeAuth(@NotNull String id, @NotNull HttpClientStoredAuthInfo authInfo);

  void deleteAuth(@NotNull String id);

  @Nullable PsiElement getConfigDeclaration(@NotNull String id);

  boolean containsConfig(@NotNull String id);

  boolean isAuthRefreshable(@NotNull String id);
}
