/*
 * Defines a string event field whose values pass an accept-all validation rule, but are dropped
 * unless data sharing is enabled.
 */
package com.intellij.ml.llm.core.statistics.llmc

import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import org.jetbrains.annotations.NonNls

data class RequestPrivateData(@NonNls override val name: String) : StringEventField(name) {
    /**
     * Builds the rule reference as {util#<id>} from the registered TrueValidationRule instance, so
     * this field is validated by that accept-all check.
     */
    override val validationRule: List<String>
        get() = listOf("{util#" + CustomValidationRule.getCustomValidationRuleInstance(
            TrueValidationRule::class.java).ruleId + "}")
    override fun addData(fuData: FeatureUsageData, value: String?) {
        // The setting is read on each call, so turning sharing off stops new values at once; null
        // values are skipped too.
        if (!LLMSettingsManager.getInstance().isDataSharingEnabled) {
            return
        }
        if (value != null) {
            super.addData(fuData, value)
        }
    }
}
