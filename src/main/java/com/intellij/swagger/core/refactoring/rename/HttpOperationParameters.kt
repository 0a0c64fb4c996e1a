/*
 * Function object returning an HTTP operation's parameter list, usable wherever a matching lambda
 * is expected.
 */
package com.intellij.swagger.core.refactoring.rename

import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwParameter

private object HttpOperationParameters : (SwHttpOperation) -> List<SwParameter> {
  override fun invoke(it: SwHttpOperation): List<SwParameter> = it.parameters
}
