// Stand-in for the host platform's PsiElementListNavigator: goes to the one target of a gutter icon, or to the one picked in a popup.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiElementListNavigator {
  private PsiElementListNavigator() {
  }

  /**
   * This stub ignores findUsagesTitle, which the platform's popup uses for its find-usages option.
   */
  public static void openTargets(@NotNull MouseEvent e, PsiElement @NotNull [] targets, String title, @Nullable String findUsagesTitle,
                                 @NotNull ListCellRenderer<Object> listRenderer) {
    if (targets.length == 1) {
      navigate(targets[0]);
    }
    else if (targets.length > 1) {
      JBPopupFactory.getInstance().createPopupChooserBuilder(List.<Object>of((Object[])targets)).setTitle(title).setRenderer(listRenderer)
        .setItemChosenCallback(target -> navigate((PsiElement)target)).createPopup().show(new RelativePoint(e));
    }
  }

  private static void navigate(PsiElement target) {
    if (target instanceof Navigatable navigatable) navigatable.navigate(true);
  }
}
