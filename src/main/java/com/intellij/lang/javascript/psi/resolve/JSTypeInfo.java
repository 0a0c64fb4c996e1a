package com.intellij.lang.javascript.psi.resolve;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a resolve walk learned of the type its reference's qualifier stands for: the namespaces that type's members are
 * looked for in.
 */
public final class JSTypeInfo {
  public final @NotNull List<JSContextLevel> myContextLevels = new ArrayList<>();
}
