// Stand-in for the duplicates plug-in's TextFragment: a text range in a file.
package com.jetbrains.clones.structures

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile

data class TextFragment(val file: VirtualFile, val range: TextRange)
