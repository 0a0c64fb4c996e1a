/*
 * Authorization failure that getErrorState maps to the same unauthorized message and
 * license-dialog action as HTTP 401.
 */
package com.intellij.ml.llm.core.grazieAPI

class GrazieAuthorizationException : Exception()
