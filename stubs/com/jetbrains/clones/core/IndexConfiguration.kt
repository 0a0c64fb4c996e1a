// Stand-in for the duplicates plug-in's index configuration: which kinds of tokens are anonymized when code is hashed.
package com.jetbrains.clones.core

class IndexConfiguration {
  var anonymizeIdentifiers: Boolean = true
  var anonymizeLiterals: Boolean = true
  var anonymizeFunctions: Boolean = true
}
