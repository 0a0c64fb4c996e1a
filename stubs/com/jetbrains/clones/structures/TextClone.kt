// Stand-in for the duplicates plug-in's TextClone: a fragment of code and the fragments found to duplicate it.
package com.jetbrains.clones.structures

data class TextClone(val main: TextFragment, val duplicates: List<TextFragment>)
