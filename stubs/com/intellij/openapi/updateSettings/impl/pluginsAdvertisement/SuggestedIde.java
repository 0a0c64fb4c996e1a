// Stand-in for the host platform's SuggestedIde: a product offered in a plug-in banner, by name and download page.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import org.jetbrains.annotations.NotNull;

public final class SuggestedIde {
  private final String myName;
  private final String myDownloadUrl;

  public SuggestedIde(@NotNull String name, @NotNull String downloadUrl) {
    myName = name;
    myDownloadUrl = downloadUrl;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getDownloadUrl() {
    return myDownloadUrl;
  }
}
