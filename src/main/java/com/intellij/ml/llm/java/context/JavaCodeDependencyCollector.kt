package com.intellij.ml.llm.java.context

/**
 * Language tag used for Java code, written the way a fenced Markdown block names its language.
 */
private const val JAVA_MARKDOWN_TAG = "java"
