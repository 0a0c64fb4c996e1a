package com.intellij.javascript.web;

import org.jetbrains.annotations.NotNull;

/**
 * A language that is a template dialect of a web framework.
 */
public interface WebFrameworkDialect {
  @NotNull WebFramework getFramework();
}
