// Stand-in for the host platform's KeyedExtensionCollector: the extensions of an extension point registered under a key (their `key` attribute).
package com.intellij.openapi.util;

import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class KeyedExtensionCollector<T, KeyT> {
  private final String myEpName;

  public KeyedExtensionCollector(@NotNull String epName) {
    myEpName = epName;
  }

  protected @NotNull String keyToString(@NotNull KeyT key) {
    return key.toString();
  }

  @SuppressWarnings("unchecked")
  public @NotNull List<T> forKey(@NotNull KeyT key) {
    String keyString = keyToString(key);
    List<T> result = new ArrayList<>();
    for (ExtensionDecl decl : Registry.extensionDecls(myEpName)) {
      if (keyString.equals(decl.getAttributes().get("key"))) {
        Object instance = Registry.extensionInstance(decl);
        if (instance != null) result.add((T)instance);
      }
    }
    return result;
  }

  /** The one extension for the key; null when there is none, an error when there are several. */
  public @Nullable T findSingle(@NotNull KeyT key) {
    List<T> list = forKey(key);
    if (list.size() > 1) throw new IllegalStateException("More than one extension for " + keyToString(key) + " in " + myEpName);
    return list.isEmpty() ? null : list.get(0);
  }
}
