package com.intellij.lang.javascript.presentable;

/**
 * How the element kind in a presentation is capitalized: "function", "Function" or "Local Variable".
 */
public enum Capitalization {
  LowerCase, UpperCase, EachWordUpperCase
}
