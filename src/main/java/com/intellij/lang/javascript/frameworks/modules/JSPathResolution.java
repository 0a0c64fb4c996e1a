package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files a module path resolved to, one per path element from the first on. The chain is full
 * when every element found its file; remapped when it came through a path mapping.
 */
public final class JSPathResolution {
  public static final JSPathResolution EMPTY = new JSPathResolution(Collections.emptyList(), false, false);

  private final @NotNull List<VirtualFile> myChain;
  private final boolean myFullChainResolved;
  private final boolean myRemapped;

  public JSPathResolution(@NotNull List<? extends VirtualFile> chain, boolean fullChainResolved, boolean remapped) {
    myChain = Collections.unmodifiableList(new ArrayList<>(chain));
    myFullChainResolved = fullChainResolved;
    myRemapped = remapped;
  }

  public @NotNull List<VirtualFile> getChain() {
    return myChain;
  }

  public boolean isFullChainResolved() {
    return myFullChainResolved;
  }

  public boolean isRemapped() {
    return myRemapped;
  }

  public int size() {
    return myChain.size();
  }

  /**
   * The file of the last element, or null unless the whole chain resolved.
   */
  public @Nullable VirtualFile resolvedTarget() {
    return myFullChainResolved && !myChain.isEmpty() ? myChain.get(myChain.size() - 1) : null;
  }
}
