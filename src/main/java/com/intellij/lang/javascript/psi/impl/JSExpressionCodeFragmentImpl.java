/*
 * A JavaScript file object with a replaceable context element that getContext returns, an optional
 * intention-action filter and an ordered set of imported elements. Three constructors build it
 * from a view provider, a virtual file or plain text. Each one funnels into the view-provider
 * constructor, which fixes the language to plain JavaScript. The fields are plain mutable state
 * with no synchronization, and setContext can swap the context at any time after construction.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A JavaScript fragment edited outside any file (a console line, a watch, a table cell) whose names resolve at its context element.
 */
public class JSExpressionCodeFragmentImpl extends JSFileImpl implements JSExpressionCodeFragment {
  /**
   * May be null, in which case getContext returns null.
   */
  private @Nullable PsiElement myContext;
  private @Nullable IntentionActionsFilter myIntentionActionsFilter;
  /**
   * A linked set: importing the same element twice keeps one entry at its first position.
   */
  private final Set<PsiElement> myImportedElements = new LinkedHashSet<>();

  public JSExpressionCodeFragmentImpl(@NotNull FileViewProvider viewProvider, @Nullable PsiElement context) {
    super(viewProvider, JavascriptLanguage.INSTANCE);
    myContext = context;
  }

  public JSExpressionCodeFragmentImpl(@NotNull Project project, @NotNull VirtualFile file, @Nullable PsiElement context) {
    // The view provider's boolean flag is false here, whereas the text constructor passes its
    // isPhysical argument instead.
    this(new SingleRootFileViewProvider(PsiManager.getInstance(project), file, false), context);
  }

  public JSExpressionCodeFragmentImpl(@NotNull Project project, @NotNull String name, @NotNull CharSequence text, boolean isPhysical,
                                      @Nullable PsiElement context) {
    // The text is wrapped in an in-memory LightVirtualFile of the given name, so no file on disk
    // is created.
    this(new SingleRootFileViewProvider(PsiManager.getInstance(project), new LightVirtualFile(name, JavascriptLanguage.INSTANCE, text),
                                        isPhysical), context);
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myContext;
  }

  public void setContext(@Nullable PsiElement context) {
    myContext = context;
  }

  @Override
  public void setIntentionActionsFilter(@NotNull IntentionActionsFilter filter) {
    myIntentionActionsFilter = filter;
  }

  @Override
  public @Nullable IntentionActionsFilter getIntentionActionsFilter() {
    return myIntentionActionsFilter;
  }

  @Override
  public void importElement(@NotNull PsiElement element) {
    // Duplicates are ignored by the set, and new elements go to the end of the iteration order.
    myImportedElements.add(element);
  }

  /** The elements imported into the fragment, in the order they came. */
  public @NotNull Set<PsiElement> getImportedElements() {
    // This returns the live set, not a copy, so a caller that changes it changes the fragment's
    // imports.
    return myImportedElements;
  }
}
