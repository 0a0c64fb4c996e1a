package com.jetbrains.clones.languagescope

/**
 * Token categories that decide whether a token is anonymized in duplicate hashing.
 */
internal enum class ElementType {
  Literal,
  Identifier,
  Function, // NB: function declarations and call targets,
  Field, // NB: reference expressions,
  Classname, // NB: actionscript classes
  Type, // NB: any other identifier whose first character is not lowercase
  GlobalVariable,
  Other
}
