// Stand-in for the RegExp plug-in's EcmaScriptUnicodeRegexpLanguage (org.intellij.lang.regexp.ecmascript): the language of regexps with the u flag.
package org.intellij.lang.regexp.ecmascript;

import com.intellij.lang.Language;

public final class EcmaScriptUnicodeRegexpLanguage extends Language {
  public static final EcmaScriptUnicodeRegexpLanguage INSTANCE = new EcmaScriptUnicodeRegexpLanguage();

  private EcmaScriptUnicodeRegexpLanguage() {
    super("JSUnicodeRegexp");
  }
}
