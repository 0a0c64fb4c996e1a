// Stand-in for the Ruby plug-in's RubyLanguage: the Ruby language.
package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.Language;

public class RubyLanguage extends Language {
  public static final RubyLanguage INSTANCE = new RubyLanguage();

  private RubyLanguage() {
    super("ruby");
  }
}
