/*
 * Enumerates postprocessing fix kinds; RENAME_REFERENCES is its only constant.
 */
package com.intellij.ml.llm.completion.inline

enum class PostprocessingFix {
    RENAME_REFERENCES
}
