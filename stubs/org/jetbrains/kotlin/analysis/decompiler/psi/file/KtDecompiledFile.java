// Stand-in for the Kotlin plug-in's KtDecompiledFile: a Kotlin file decompiled from a class file.
package org.jetbrains.kotlin.analysis.decompiler.psi.file;

import org.jetbrains.kotlin.psi.KtFile;

public interface KtDecompiledFile extends KtFile {
}
