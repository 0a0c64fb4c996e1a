package com.intellij.ml.llm.core.refactoring

/**
 * The kind of element being renamed; [prompt] is the word put into the prompt after "this".
 */
enum class ObjectType(val prompt: String) {
  VARIABLE(" variable"),
  CONSTANT(" constant"),
  FIELD(" field"),
  FUNCTION(" function"),
  METHOD(" method"),
  CLASS(" class"),
  TYPE(" type"),
  NAMESPACE(" namespace"),
  ALIAS(" alias"),
  LABEL(" label"),
  RECEIVER(" receiver"),
}
