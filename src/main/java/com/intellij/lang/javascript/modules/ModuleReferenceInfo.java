/*
 * Describes a module reference for import lookup: whether a hint is needed, the context and parent
 * names, and the parent's resolved elements.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ModuleReferenceInfo {
    boolean needHint();

    @Nullable
    String getContextName();

    @Nullable
    String getParentName();

    /**
     * Implementations without a parent reference can keep this default, and those in a static
     * context can keep the one below.
     */
    @Nullable
    default PsiElement getParentRef() {
        return null;
    }

    default @NotNull JSContext getContext() {
        return JSContext.STATIC;
    }

    @NotNull
    Collection<PsiElement> getResolvedParent();
}
