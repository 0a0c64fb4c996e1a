package com.intellij.lang.javascript.modules;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module reference info for a plain name: the name to import and whether the import popup is shown, with no parent qualifier.
 */
public class JSSimpleModuleReferenceInfo implements ModuleReferenceInfo {
  private final @Nullable String myContextName;
  private final boolean myNeedHint;

  public JSSimpleModuleReferenceInfo(@Nullable String contextName, boolean needHint) {
    myContextName = contextName;
    myNeedHint = needHint;
  }

  @Override
  public boolean needHint() {
    return myNeedHint;
  }

  @Override
  public @Nullable String getContextName() {
    return myContextName;
  }

  @Override
  public @Nullable String getParentName() {
    return null;
  }

  @Override
  public @NotNull Collection<PsiElement> getResolvedParent() {
    return Collections.emptyList();
  }
}
