/*
 * Orders function types with kinds by the file path of their source elements.
 */
package com.intellij.lang.javascript.ecmascript6.types

import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser.FunctionTypeWithKind
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.util.Comparator
import java.util.function.Function

/**
 * Missing source elements sort last, then elements with no file; two elements in one file compare
 * equal.
 */
internal val FunctionTypeWithKindComparator: Comparator<FunctionTypeWithKind> =
    Comparator.comparing(Function { obj: FunctionTypeWithKind -> obj.jsFunction.sourceElement }, Comparator.nullsLast(
        Comparator.comparing(Function { psiElement: PsiElement -> psiElement.containingFile?.virtualFile }, Comparator.nullsLast(
            Comparator.comparing(Function { obj: VirtualFile -> obj.path })
        ))
    ))
