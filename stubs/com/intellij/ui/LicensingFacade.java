// Stand-in for the host platform's LicensingFacade: the licence the IDE runs under. No licence server is rebuilt here, so it holds no confirmation stamps and AI is not enabled: every licence check refuses.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Map;

public final class LicensingFacade {
  private static final LicensingFacade INSTANCE = new LicensingFacade();

  public final @Nullable String platformProductCode = null;
  public final boolean ai_enabled = false;
  public final @NotNull Map<String, String> confirmationStamps = Collections.emptyMap();

  private LicensingFacade() {
  }

  public static @Nullable LicensingFacade getInstance() {
    return INSTANCE;
  }

  public @Nullable String getConfirmationStamp(@Nullable String productCode) {
    return productCode == null ? null : confirmationStamps.get(productCode);
  }
}
