// Stand-in for the host platform's SaveAndSyncHandler: counts the refreshes that picked up changes made outside the IDE.
package com.intellij.ide;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;

public class SaveAndSyncHandler {
  private static final SaveAndSyncHandler ourInstance = new SaveAndSyncHandler();
  private final SimpleModificationTracker myExternalChangesTracker = new SimpleModificationTracker();

  public static @NotNull SaveAndSyncHandler getInstance() {
    return ourInstance;
  }

  public @NotNull ModificationTracker getExternalChangesTracker() {
    return myExternalChangesTracker;
  }
}
