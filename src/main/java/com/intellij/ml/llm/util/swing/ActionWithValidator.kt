package com.intellij.ml.llm.util.swing

import com.intellij.openapi.ui.ComponentValidator
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

/**
 * [AbstractAction] that will perform action only if [ComponentValidator]'s validation info
 * is either absent or empty.
 * User should implement [performValidatedAction] instead of [actionPerformed] as they would do for
 * a regular `AbstractAction`
 *
 * @param validator Validator that must check assigned component(s)
 * @see AbstractAction
 */
internal abstract class ActionWithValidator(private val validator: ComponentValidator) : AbstractAction() {

    final override fun actionPerformed(e: ActionEvent) {
        // Revalidate first, so the check uses the current component state and not a cached result.
        validator.revalidate()
        val validationInfo = validator.validationInfo
        // A missing validation info or a blank message both count as valid, and the action runs.
        if (validationInfo?.message.isNullOrBlank()) {
            performValidatedAction(e)
        }
    }

    abstract fun performValidatedAction(e: ActionEvent)
}
