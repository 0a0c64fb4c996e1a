// Stand-in for the host platform's ValidationResultType: the verdict of a validation rule on a usage event value.
package com.intellij.internal.statistic.eventLog.validator;

public enum ValidationResultType {
  ACCEPTED, REJECTED, UNDEFINED_RULE, INCORRECT_RULE
}
