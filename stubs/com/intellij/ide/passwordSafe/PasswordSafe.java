// Stand-in for the host platform's PasswordSafe: the IDE's secret store, kept in memory for the running application.
package com.intellij.ide.passwordSafe;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PasswordSafe {
  private static final PasswordSafe ourInstance = new PasswordSafe();
  private final Map<CredentialAttributes, Credentials> myStore = new ConcurrentHashMap<>();

  public static @NotNull PasswordSafe getInstance() {
    return ourInstance;
  }

  public @Nullable Credentials get(@NotNull CredentialAttributes attributes) {
    return myStore.get(attributes);
  }

  /** The password kept under the attributes, or null. */
  public @Nullable String getPassword(@NotNull CredentialAttributes attributes) {
    Credentials credentials = get(attributes);
    return credentials == null ? null : credentials.getPasswordAsString();
  }

  /** Keeps the password under the attributes; null removes it. */
  public void setPassword(@NotNull CredentialAttributes attributes, @Nullable String password) {
    set(attributes, password == null ? null : new Credentials(null, password));
  }

  public void set(@NotNull CredentialAttributes attributes, @Nullable Credentials credentials) {
    if (credentials == null) myStore.remove(attributes);
    else myStore.put(attributes, credentials);
  }
}
