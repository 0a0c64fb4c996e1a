// Stand-in for the Go plug-in's GoLanguage.
package com.goide;

import com.intellij.lang.Language;

public final class GoLanguage extends Language {
  public static final GoLanguage INSTANCE = new GoLanguage();

  private GoLanguage() {
    super("go");
  }
}
