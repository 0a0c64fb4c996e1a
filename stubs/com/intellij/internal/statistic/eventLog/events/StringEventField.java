// Stand-in for the host platform's StringEventField: a text field of a usage event, checked by a validation rule when the event is sent.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule;

import org.jetbrains.annotations.NotNull;

public class StringEventField extends EventField<String> {
  private final Class<? extends CustomValidationRule> myRule;

  public StringEventField(@NotNull String name, @NotNull Class<? extends CustomValidationRule> rule) {
    super(name, value -> value);
    myRule = rule;
  }

  public @NotNull Class<? extends CustomValidationRule> getValidationRule() {
    return myRule;
  }
}
