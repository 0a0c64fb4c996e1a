// Stand-in for the host debugger framework's XValueMarkerProvider: marks values of one class so they can be found again.
package com.intellij.xdebugger.frame;

import org.jetbrains.annotations.NotNull;

public abstract class XValueMarkerProvider<V extends XValue, M> {
  private final Class<V> myValueClass;

  protected XValueMarkerProvider(@NotNull Class<V> valueClass) {
    myValueClass = valueClass;
  }

  public abstract boolean canMark(@NotNull V value);

  public abstract M markValue(@NotNull V value);

  public @org.jetbrains.annotations.Nullable M getMarker(@NotNull V value) {
    return null;
  }

  public void unmarkValue(@NotNull V value, @NotNull M marker) {
  }

  public final @NotNull Class<V> getValueClass() {
    return myValueClass;
  }
}
