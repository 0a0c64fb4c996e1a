// Stand-in for the host platform's XML language (the XML support plug-in).
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  protected XMLLanguage() {
    super("XML", "application/xml", "text/xml");
  }
}
