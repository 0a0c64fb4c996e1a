// Stand-in for the host platform's HTML language (the HTML support plug-in).
package com.intellij.lang.html;

import com.intellij.lang.Language;

public class HTMLLanguage extends Language {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  protected HTMLLanguage() {
    super("HTML", "text/html", "text/htmlh");
  }
}
