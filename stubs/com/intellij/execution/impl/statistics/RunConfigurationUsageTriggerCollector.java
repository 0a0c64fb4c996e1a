// Stand-in for the host platform's RunConfigurationUsageTriggerCollector: the validation rule for run target type ids.
package com.intellij.execution.impl.statistics;

import com.intellij.execution.target.TargetEnvironmentType;
import com.intellij.internal.statistic.eventLog.validator.ValidationResultType;
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext;
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule;
import org.jetbrains.annotations.NotNull;

public final class RunConfigurationUsageTriggerCollector {
  private RunConfigurationUsageTriggerCollector() {
  }

  /**
   * Accepts the ids of the registered run target types.
   */
  public static final class RunTargetValidator extends CustomValidationRule {
    @Override
    public @NotNull String getRuleId() {
      return "run_target";
    }

    @Override
    protected @NotNull ValidationResultType doValidate(@NotNull String data, @NotNull EventContext context) {
      for (TargetEnvironmentType<?> type : TargetEnvironmentType.EXTENSION_NAME.getExtensionList()) {
        if (type.getId().equals(data)) return ValidationResultType.ACCEPTED;
      }
      return ValidationResultType.REJECTED;
    }
  }
}
