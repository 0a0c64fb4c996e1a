/*
 * Base class for executors that hold the import place through a smart pointer and wrap the
 * subclass's insertion with file-header handling. It finds the scope to add to, creates a
 * FileHeaderKeeper for it, and runs createImportOrUpdateExistingInner. Then, if the keeper allows,
 * it moves the header inside an undo-transparent write action.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.inspections.FileHeaderKeeper;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSAddImportExecutorBase implements JSAddImportExecutor {

  /**
   * A smart pointer lets the place be found again after PSI edits.
   */
  @NotNull
  private final SmartPsiElementPointer<PsiElement> myPlacePointer;

  public JSAddImportExecutorBase(@NotNull PsiElement place) {
    myPlacePointer = SmartPointerManager.createPointer(place);
  }

  @NotNull
  public PsiElement getPlace() {
    // Throws NullPointerException once the pointed element no longer exists.
    return Objects.requireNonNull(myPlacePointer.getElement());
  }

  @Nullable
  protected PsiElement prepareScopeToAdd(@NotNull PsiElement place, boolean fromExternalModule) {
    // Subclasses may override this to choose another scope; the base delegates to
    // ES6CreateImportUtil.
    return ES6CreateImportUtil.getScopeToAdd(place, fromExternalModule);
  }

  /**
   * Final, so subclasses cannot skip the header handling; they can change only the inner step and
   * the scope.
   */
  @Override
  public final void createImportOrUpdateExisting(@NotNull JSImportDescriptor importCandidate) {
    // fromExternalModule is always true here; a null scope stops the work before any change is
    // made.
    final PsiElement scopeToAdd = prepareScopeToAdd(getPlace(), true);
    if (scopeToAdd == null) return;
    // The keeper is created before the inner insertion and checked only after it.
    final FileHeaderKeeper fileHeaderKeeper = new FileHeaderKeeper(scopeToAdd);
    createImportOrUpdateExistingInner(importCandidate);

    if (fileHeaderKeeper.canMove()) {
      // Undo-transparent, so moving the header is not recorded as a separate undoable step.
      CommandProcessor.getInstance().runUndoTransparentAction(() -> WriteAction.run(() -> fileHeaderKeeper.moveHeader()));
    }
  }

  protected abstract void createImportOrUpdateExistingInner(@NotNull JSImportDescriptor importCandidate);
}
