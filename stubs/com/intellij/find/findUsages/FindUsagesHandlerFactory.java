// Stand-in for the host platform's FindUsagesHandlerFactory: what a find-usages handler is asked for.
package com.intellij.find.findUsages;

public abstract class FindUsagesHandlerFactory {
  public enum OperationMode {
    HIGHLIGHT_USAGES,
    USAGES_WITH_DEFAULT_OPTIONS,
    DEFAULT
  }
}
