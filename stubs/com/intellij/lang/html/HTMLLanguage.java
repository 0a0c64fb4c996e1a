// Stand-in for the host platform's HTML language (the HTML support plug-in).
package com.intellij.lang.html;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class HTMLLanguage extends Language {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  protected HTMLLanguage() {
    super("HTML", "text/html", "text/htmlh");
  }

  /** A dialect of HTML (a template language based on it). */
  protected HTMLLanguage(@NotNull Language baseLanguage, @NotNull String name) {
    super(baseLanguage, name, "text/html", "text/htmlh");
  }
}
