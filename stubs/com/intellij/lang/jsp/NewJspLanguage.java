// Stand-in for the JSP plug-in's NewJspLanguage: the JSP language.
package com.intellij.lang.jsp;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class NewJspLanguage extends Language {
  private static final NewJspLanguage INSTANCE = new NewJspLanguage();

  private NewJspLanguage() {
    super("JSP");
  }

  public static @NotNull NewJspLanguage getInstance() {
    return INSTANCE;
  }
}
