// Stand-in for the host platform's PluginAdvertiserService: what the host knows about its own edition; the stand-in host
// is no community edition and has no catalogue of other products, so it never suggests one.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement;

import org.jetbrains.annotations.Nullable;

public final class PluginAdvertiserService {
  private PluginAdvertiserService() {
  }

  public static boolean isCommunityIde() {
    return false;
  }

  public static @Nullable String getSuggestedCommercialIdeCode(@Nullable String activeProductCode) {
    return null;
  }

  public static @Nullable SuggestedIde getIde(@Nullable String ideCode) {
    return null;
  }
}
