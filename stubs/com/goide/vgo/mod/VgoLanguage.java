// Stand-in for the Go plug-in's VgoLanguage: the language of go.mod and go.work files.
package com.goide.vgo.mod;

import com.intellij.lang.Language;

public final class VgoLanguage extends Language {
  public static final VgoLanguage INSTANCE = new VgoLanguage();

  private VgoLanguage() {
    super("vgo");
  }
}
