/*
 * Labels a status error as its status, a dash and its class simple name; null gives null.
 */
package com.intellij.ml.llm.core.chat.ui

import ai.grazie.model.cloud.exceptions.HTTPStatusException

internal object StatusLabel : (HTTPStatusException?) -> String? {
  override fun invoke(e: HTTPStatusException?): String? {
    return e?.let { "${it.status} - ${e.javaClass.simpleName}" }
  }
}
