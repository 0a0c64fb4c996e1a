/*
 * Declares a private file-level constant holding the markdown tag string "kotlin".
 */
@file:JvmName("KotlinCodeDependencyCollectorKt")

package com.intellij.ml.llm.kotlin.context

private const val KOTLIN_MARKDOWN_TAG: String = "kotlin"
