package com.intellij.ml.llm.util.swing

import java.awt.event.ActionEvent
import javax.swing.AbstractAction

/**
 * Wraps a lambda function as an [AbstractAction]
 *
 * @param action Action, represented as a lambda
 */
internal class KtFunctionAction(val action: (ActionEvent) -> Unit) : AbstractAction() {

    /**
     * Each event is passed straight to the lambda.
     */
    override fun actionPerformed(e: ActionEvent) = action(e)
}
