// Stand-in for the host platform's Library: a named set of jars a module can depend on.
package com.intellij.openapi.roots.libraries;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Library {
  private final String myName;
  private final List<String> myUrls;

  public Library(@Nullable String name, @NotNull List<String> urls) {
    myName = name;
    myUrls = urls;
  }

  public @Nullable String getName() {
    return myName;
  }

  public @NotNull String getPresentableName() {
    return myName != null ? myName : myUrls.isEmpty() ? "<unnamed>" : myUrls.get(0);
  }

  public @NotNull List<String> getUrls() {
    return myUrls;
  }

  @Override
  public String toString() {
    return getPresentableName();
  }
}
