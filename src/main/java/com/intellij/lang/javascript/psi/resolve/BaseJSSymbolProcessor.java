package com.intellij.lang.javascript.psi.resolve;

/**
 * The base of the symbol processors that collect resolve and completion variants.
 */
public abstract class BaseJSSymbolProcessor {
  /**
   * How well a variant matches what was asked for: completely, or only partly (a name found without the type it was
   * asked on).
   */
  public enum MatchType {
    COMPLETE, PARTIAL
  }
}
