package com.intellij.ml.llm.util.swing

import java.awt.event.ActionEvent
import javax.swing.ActionMap

/**
 * Puts lambda function as an action to the action map
 *
 * @param key Key to set an action for
 * @param action Lambda function as action
 */
internal fun ActionMap.put(key: Any, action: (ActionEvent) -> Unit) = put(key, KtFunctionAction(action))
