// Stand-in for the C/C++ plug-in's OCLanguage: the C, C++ and Objective-C language.
package com.jetbrains.cidr.lang;

import com.intellij.lang.Language;

public class OCLanguage extends Language {
  public static final OCLanguage INSTANCE = new OCLanguage();

  protected OCLanguage() {
    super("ObjectiveC");
  }
}
