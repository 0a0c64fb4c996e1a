// Stand-in for the host platform's JBAccountInfoService: the account sign-in service. Sign-in is not rebuilt here, so there is no such service and nobody is signed in.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public abstract class JBAccountInfoService {
  public static @Nullable JBAccountInfoService getInstance() {
    return null;
  }

  public abstract @Nullable String getIdToken();

  public abstract @Nullable Object getUserData();

  public abstract void invokeJBALogin(@Nullable Consumer<? super String> userIdConsumer, @Nullable Runnable onFailure);
}
