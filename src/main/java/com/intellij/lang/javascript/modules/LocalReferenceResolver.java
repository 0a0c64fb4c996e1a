/*
 * Decides whether any of a set of resolve results lands in one fixed PSI file, comparing the
 * virtual files behind each file's view provider.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public class LocalReferenceResolver {
    @NotNull
    private final PsiFile myFile;

    public LocalReferenceResolver(@NotNull PsiFile file) {
        myFile = file;
    }

    public boolean checkResolveResults(ResolveResult[] resolveResults) {
        // true if any valid result resolves into this resolver's file
        for (ResolveResult resolveResult : resolveResults) {
            // Invalid results and results without an element or containing file are skipped, so an
            // empty array yields false.
            if (!resolveResult.isValidResult() || resolveResult.getElement() == null || resolveResult.getElement().getContainingFile() == null) {
                continue;
            }

            VirtualFile file = resolveResult.getElement().getContainingFile().getViewProvider().getVirtualFile();
            // Comparing virtual files rather than PSI files lets different PSI views of the same
            // underlying file count as a match.
            if (myFile.getViewProvider().getVirtualFile().equals(file)) {
                return true;
            }
        }
        return false;
    }
}
