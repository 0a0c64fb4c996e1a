// Stand-in for the settings-sync plug-in's CloudConfigClientUtil: the account sign-in. No sign-in service is here, so
// no one is signed in and the login dialog only reports that.
package com.intellij.idea.cloudConfig;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloudConfigClientUtil {
  private CloudConfigClientUtil() {
  }

  public static @Nullable String getUserLogin() {
    return null;
  }

  public static void showLoginDialog(boolean editLogin, boolean clearLogin, @NotNull Runnable onLogin, @NotNull Logger log) {
    log.info("account sign-in is not available");
  }
}
