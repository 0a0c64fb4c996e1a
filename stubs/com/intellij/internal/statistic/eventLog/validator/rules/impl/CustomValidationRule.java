// Stand-in for the host platform's CustomValidationRule: a rule that accepts or rejects values of usage event fields.
package com.intellij.internal.statistic.eventLog.validator.rules.impl;

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;

import org.jetbrains.annotations.NotNull;

public abstract class CustomValidationRule {
  public abstract @NotNull String getRuleId();

  protected abstract @NotNull ValidationResultType doValidate(@NotNull String data, @NotNull EventContext context);

  public final @NotNull ValidationResultType validate(@NotNull String data, @NotNull EventContext context) {
    return doValidate(data, context);
  }

  public static <T extends CustomValidationRule> @NotNull T getCustomValidationRuleInstance(@NotNull Class<T> ruleClass) {
    try {
      return ruleClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create validation rule " + ruleClass.getName(), e);
    }
  }
}
