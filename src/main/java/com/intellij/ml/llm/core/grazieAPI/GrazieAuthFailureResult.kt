/*
 * Represents a failed authorization attempt, keeping the causing throwable if one is known.
 */
package com.intellij.ml.llm.core.grazieAPI

class GrazieAuthFailureResult(val exception: Throwable?) : GrazieAuthResult
