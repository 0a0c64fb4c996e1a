package com.intellij.lang.typescript.psi;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which TypeScript candidates may be imported at a place.
 */
public final class TypeScriptAutoImportUtil {
  private TypeScriptAutoImportUtil() {
  }

  /**
   * Inside a written type only what can stand for a type (classes, interfaces, type aliases, enums, namespaces) fits;
   * elsewhere everything but the pure types (interfaces and type aliases) does.
   */
  public static boolean isContextAcceptable(@NotNull PsiElement candidate, @NotNull JSImportPlaceInfo placeInfo) {
    boolean pureType = candidate instanceof TypeScriptInterface || candidate instanceof TypeScriptTypeAlias;
    if (placeInfo.isStrictTypeContext()) {
      return pureType || candidate instanceof JSClass || candidate instanceof TypeScriptEnum || candidate instanceof TypeScriptModule;
    }
    return !pureType;
  }

  /**
   * Whether the candidate leaves its module: exported by name or as the default export, named in an export list, or
   * assigned to {@code module.exports}.
   */
  public static boolean isExportedElement(@NotNull PsiElement candidate, @NotNull JSImportPlaceInfo placeInfo) {
    if (candidate instanceof ES6ExportSpecifier || ES6ImportHandler.isExportedWithDefault(candidate)) return true;
    return candidate instanceof JSPsiElementBase &&
           (((JSPsiElementBase)candidate).isExported() || CommonJSUtil.isExportedWithModuleExports((JSPsiElementBase)candidate));
  }

  /**
   * Tells the user at the editor's caret that the chosen element has no import path from here; without an editor
   * nothing is shown.
   */
  public static void showError(@NotNull Project project, @Nullable Editor editor) {
    if (editor == null) return;
    HintManager.getInstance().showErrorHint(editor, JavaScriptBundle.message("typescript.auto.import.no.path"));
  }
}
