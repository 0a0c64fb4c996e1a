/*
 * Wraps a response body as a suspending character iterator.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.ml.llm.completion.inline.CharSuspendingIterator

class ResponseBody(val chars : CharSuspendingIterator)
