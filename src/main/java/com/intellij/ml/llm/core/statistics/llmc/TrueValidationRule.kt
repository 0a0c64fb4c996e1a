/*
 * Validation rule, registered under the id llm_parameters, that accepts every value whatever its
 * content or event context.
 */
package com.intellij.ml.llm.core.statistics.llmc

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule

class TrueValidationRule : CustomValidationRule(){
    override fun getRuleId(): String = "llm_parameters"

    override fun doValidate(data: String, context: EventContext): ValidationResultType = ValidationResultType.ACCEPTED
}
