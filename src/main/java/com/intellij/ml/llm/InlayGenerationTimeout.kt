/*
 * A bare Throwable subclass with no message or cause, usable as a distinct marker type.
 */
package com.intellij.ml.llm

class InlayGenerationTimeout : Throwable()
