/*
 * Validates the interpreter-type field of usage-statistics events. The fixed values "unresolved"
 * and "other" and any local interpreter type id are accepted directly, and any other value is
 * passed to the run-target validator.
 */
package com.intellij.javascript.nodejs.interpreter.fus

import com.intellij.execution.impl.statistics.RunConfigurationUsageTriggerCollector
import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule

class NodeInterpreterTypeValidator : CustomValidationRule() {

    private val runTargetValidator = RunConfigurationUsageTriggerCollector.RunTargetValidator()

    override fun getRuleId() = RULE_ID

    override fun doValidate(data: String, context: EventContext): ValidationResultType {
        // A value passing any of these three checks is accepted without consulting the run-target
        // rules.
        return if (data == NODE_INTERPRETER_UNRESOLVED || data == NODE_INTERPRETER_OTHER || LocalInterpreterType.containsId(data)) {
            ValidationResultType.ACCEPTED
        }
        else {
            // For any other string, the result is whatever the run-target validator returns.
            runTargetValidator.validate(data, context)
        }
    }

    companion object {
        private const val RULE_ID = "node_interpreter_type"
        const val NODE_INTERPRETER_UNRESOLVED = "unresolved"
        const val NODE_INTERPRETER_OTHER = "other"
    }
}
