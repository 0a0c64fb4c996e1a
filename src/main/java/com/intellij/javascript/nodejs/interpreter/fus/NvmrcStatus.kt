/*
 * Carries two read-only flags, matched and installed, with no behaviour.
 */
package com.intellij.javascript.nodejs.interpreter.fus

internal class NvmrcStatus(val matched: Boolean, val installed: Boolean)
