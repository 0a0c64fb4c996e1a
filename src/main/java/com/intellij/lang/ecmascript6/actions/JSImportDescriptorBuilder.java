package com.intellij.lang.ecmascript6.actions;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfigurationImpl;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the import descriptor (module path, imported name, import type and prefix) for an element to import at a place.
 */
public final class JSImportDescriptorBuilder {
  @NotNull private final PsiElement myPlace;

  public JSImportDescriptorBuilder(@NotNull PsiElement place) {
    myPlace = place;
  }

  /**
   * The first descriptor the path builder finds for the element, skipping the module names the code style excludes;
   * null when the element is in no file or no path leads to it. An ambient module ({@code declare module "fs"}), for which
   * the path builder builds nothing, is imported as a whole under the name from the module it declares.
   */
  @Nullable
  public JSImportDescriptor createDescriptor(@NotNull String name,
                                             @NotNull PsiElement element,
                                             @NotNull JSImportPlaceInfo.ImportContext context) {
    if (element instanceof TypeScriptModule && ((TypeScriptModule)element).isExternal()) {
      return new JSSimpleImportDescriptor(element, StringUtil.unquoteString(((TypeScriptModule)element).getExternalModuleText()),
        new ES6ImportPsiUtil.CreateImportExportInfo(name, name, ES6ImportPsiUtil.ImportExportType.DEFAULT, detectPrefixKind(element, myPlace)));
    }
    VirtualFile file = PsiUtilCore.getVirtualFile(element);
    if (file == null) return null;
    JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(new JSImportPathConfigurationImpl(myPlace, element, file, true, name));
    Ref<JSImportDescriptor> ref = Ref.create();
    builder.processDescriptors(JSImportPathBuilder.createDefaultSearchProcessor(ref, builder));
    return ref.get();
  }

  /**
   * How the element is imported: a whole module has no type (a bare import), a default export is imported as the default,
   * anything else by a named specifier.
   */
  @Nullable
  public static JSImportExportType getImportType(@NotNull PsiElement elementToImport, @NotNull PsiElement placeModule) {
    if (elementToImport instanceof PsiFileSystemItem) return null;
    if (elementToImport instanceof ES6ExportDefaultAssignment || elementToImport.getParent() instanceof ES6ExportDefaultAssignment) {
      return ES6ImportPsiUtil.ImportExportType.DEFAULT;
    }
    return ES6ImportPsiUtil.ImportExportType.SPECIFIER;
  }

  /**
   * A TypeScript place imports a type-only declaration (interface, type alias) with a type import or a plain one;
   * everything else with a plain import.
   */
  @NotNull
  public static ES6ImportExportDeclaration.ImportExportPrefixKind detectPrefixKind(@NotNull PsiElement element, @NotNull PsiElement place) {
    if (DialectDetector.isTypeScript(place) && (element instanceof TypeScriptInterface || element instanceof TypeScriptTypeAlias)) {
      return ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT_TYPE_OR_SIMPLE;
    }
    return ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT;
  }
}
