// Stand-in for the host platform's BoundSearchableConfigurable: a UI DSL settings page with an id for the settings search.
package com.intellij.openapi.options;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BoundSearchableConfigurable extends BoundConfigurable {
  private final String myId;

  protected BoundSearchableConfigurable(@NotNull String displayName, @NotNull String helpTopic, @NotNull String id) {
    super(displayName, helpTopic);
    myId = id;
  }

  protected BoundSearchableConfigurable(@NotNull String displayName, @NotNull String helpTopic) {
    this(displayName, helpTopic, helpTopic);
  }

  public @NotNull String getId() {
    return myId;
  }

  public @Nullable Runnable enableSearch(@NotNull String option) {
    return null;
  }
}
