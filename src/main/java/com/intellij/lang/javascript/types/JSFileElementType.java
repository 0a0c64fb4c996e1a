package com.intellij.lang.javascript.types;

import com.intellij.lang.Language;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;

/**
 * File element type of JavaScript and its dialects: one per dialect, each parsed by that
 * dialect's parser definition.
 */
public class JSFileElementType extends IStubFileElementType<StubElement<?>> {
  /**
   * Version of the JavaScript stub format; data computed from stubs is keyed by it.
   */
  private static final int VERSION = 1;

  public JSFileElementType(@NotNull Language language) {
    super("FILE", language);
  }

  public static @NotNull JSFileElementType create(@NotNull Language language) {
    return new JSFileElementType(language);
  }

  public static int getVersion() {
    return VERSION;
  }

  @Override
  public int getStubVersion() {
    return VERSION;
  }
}
