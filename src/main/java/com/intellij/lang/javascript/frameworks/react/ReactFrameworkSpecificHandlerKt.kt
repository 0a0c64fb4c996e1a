/*
 * Component names whose style types make up the StyleSheet.create expected type.
 */
package com.intellij.lang.javascript.frameworks.react

val STYLES = arrayOf("Image", "ScrollView", "Text")
