// Stand-in for the Ruby plug-in's LanguageLevel: the Ruby version a file's code is read at.
package org.jetbrains.plugins.ruby.ruby.lang;

public enum LanguageLevel {
  RUBY_3
}
