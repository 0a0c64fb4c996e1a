/*
 * Successful authorization outcome that carries the token string returned by the attempt.
 */
package com.intellij.ml.llm.core.grazieAPI

class GrazieAuthSuccessResult(override val token: String) : GrazieAuthToken
