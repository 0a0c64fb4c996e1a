/*
 * Placeholder that ReactDynamicContextProvider skips when it starts at the given offset.
 */
package com.intellij.lang.javascript.frameworks.react.references

internal const val publicPlaceholder = "%PUBLIC_URL%"
