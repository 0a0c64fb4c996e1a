package com.intellij.lang.javascript.config;

import org.jetbrains.annotations.Nullable;

/**
 * A file that carries its own config (a file made for a config's evaluation, such as a copy analysed on its behalf), so
 * that the config isn't looked up by the file's place.
 */
public interface JSConfigProvider {
  /** The config the file is analysed with; null where it has none. */
  @Nullable JSConfig getJSConfig();
}
