/*
 * Describes one thing that may be imported: a name, an optional PSI element and an optional
 * descriptor of what to import and from which module. The default methods derive the file, icon,
 * priority and container label from these, and the label is built from the descriptor's module.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSImportCandidate extends Iconable {

  @NlsSafe
  @NotNull
  String getName();

  @Nullable
  PsiElement getElement();

  /**
   * Import descriptor that describes what to import
   */
  @Nullable
  JSImportDescriptor getDescriptor();

  default @Nullable VirtualFile getElementFile() {
    return PsiUtilCore.getVirtualFile(getElement());
  }

  @Override
  default @Nullable Icon getIcon(@IconFlags int flags) {
    PsiElement element = getElement();
    return element != null ? element.getIcon(flags) : null;
  }

  /**
   * Every candidate has the same priority unless an implementation overrides this.
   */
  default int getPriority() {
    return 1;
  }

  /**
   * Example: a composite import type named Foo from a non-CommonJS file a.ts gives a.ts.Foo. A
   * non-composite import from a module named lib gives "lib" with the quotes. Without a descriptor
   * the result is an empty string.
   */
  default @NotNull String getContainerText() {
    JSImportDescriptor item = getDescriptor();
    if (item == null) return "";

    var importType = item.getImportType();
    var suffix = importType.isComposite() ? "." + getName() : "";
    return getContainerForDescriptor(item) + suffix;
  }

  private static @NotNull @NlsSafe String getContainerForDescriptor(JSImportDescriptor item) {
    JSModuleDescriptor moduleDescriptor = item.getModuleDescriptor();
    PsiElement module = moduleDescriptor.getModule();
    // A module that is a JS file and not CommonJS is shown by its file name. Any other module is
    // shown by its module name in double quotes.
    if (module instanceof JSFile && !((JSFile)module).isCommonJSModule()) {
      return ((JSFile)module).getName();
    }
    return "\"" + item.getModuleName() + "\"";
  }
}
