// Stand-in for the host platform's ComparisonPolicy: how whitespace counts when texts are compared.
package com.intellij.diff.comparison;

public enum ComparisonPolicy {
  DEFAULT, TRIM_WHITESPACES, IGNORE_WHITESPACES
}
