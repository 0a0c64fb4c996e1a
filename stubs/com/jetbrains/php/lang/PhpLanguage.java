// Stand-in for the PHP plug-in's PhpLanguage: the PHP language.
package com.jetbrains.php.lang;

import com.intellij.lang.Language;

public final class PhpLanguage extends Language {
  public static final PhpLanguage INSTANCE = new PhpLanguage();

  private PhpLanguage() {
    super("PHP");
  }
}
