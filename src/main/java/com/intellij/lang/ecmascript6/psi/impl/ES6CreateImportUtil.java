package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.refactoring.ES6ReferenceExpressionsInfo;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.lang.javascript.modules.JSModuleDescriptorFactory;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Module names for imports.
 */
public final class ES6CreateImportUtil {
  private static final String TYPES_PREFIX = "@types/";
  private static final String SCOPE_SEPARATOR = "__";

  private ES6CreateImportUtil() {
  }

  /**
   * The first module name the builder finds for its file (existing imports, path mappings, node_modules, then direct paths), or null.
   */
  public static @Nullable JSModuleNameInfo getExternalFileModuleName(@NotNull JSImportPathBuilder builder) {
    Ref<JSModuleNameInfo> ref = Ref.create();
    builder.processModuleNames(info -> {
      ref.set(info);
      return false;
    });
    return ref.get();
  }

  /**
   * The package a typings package stands for: {@code @types/foo} becomes {@code foo},
   * {@code @types/scope__name} becomes {@code @scope/name}; other names stay as they are.
   */
  @NotNull
  public static String convertAtTypesToOriginalName(@NotNull String moduleName) {
    if (!moduleName.startsWith(TYPES_PREFIX)) {
      return moduleName;
    }
    return convertScopedTypesName(moduleName.substring(TYPES_PREFIX.length()));
  }

  /**
   * The name of a typings package without {@code @types/}: {@code scope__name} becomes {@code @scope/name}.
   */
  @NotNull
  public static String convertScopedTypesName(@NotNull String typesName) {
    int separator = typesName.indexOf(SCOPE_SEPARATOR);
    if (separator <= 0) {
      return typesName;
    }
    return "@" + typesName.substring(0, separator) + "/" + typesName.substring(separator + SCOPE_SEPARATOR.length());
  }

  /** Whether the element is a file (or in a file) named index, which stands for its folder in an import. */
  public static boolean isIndexFile(@Nullable PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return virtualFile != null && "index".equals(virtualFile.getNameWithoutExtension());
  }

  /**
   * How the element is imported from the module file: a bare import of its own file when no name is wanted, else as the
   * file's default export or by its exported name; empty when the file does not hold and export the element.
   */
  @NotNull
  public static Collection<JSImportedElementDescriptor> resolveSymbolInFile(@NotNull Project project,
                                                                            @Nullable VirtualFile file,
                                                                            @NotNull PsiElement element,
                                                                            @NotNull PsiElement place,
                                                                            boolean withName) {
    PsiFile psiFile = file == null || file.isDirectory() ? null : PsiManager.getInstance(project).findFile(file);
    if (!(psiFile instanceof JSFile)) return Collections.emptyList();
    if (!withName) {
      return psiFile.equals(element.getContainingFile()) ? Collections.singletonList(ES6ImportPsiUtil.BARE_INFO) : Collections.emptyList();
    }
    return resolveSymbolInModule(element, place, (JSFile)psiFile);
  }

  /**
   * How the element is imported from the module: as its default export or by its exported name, also where the module
   * re-exports it under that name ({@code export * from "./a"}); empty when the module does not hold and export it.
   */
  @NotNull
  public static Collection<JSImportedElementDescriptor> resolveSymbolInModule(@NotNull PsiElement element,
                                                                              @NotNull PsiElement place,
                                                                              @Nullable JSFile module) {
    if (module == null) return Collections.emptyList();
    String name = element instanceof JSPsiElementBase ? ((JSPsiElementBase)element).getName() : null;
    if (!module.equals(element.getContainingFile())) {
      String exportedName = element instanceof ES6ExportSpecifier ? getLocalName((ES6ExportSpecifier)element) : name;
      if (exportedName == null) return Collections.emptyList();
      Collection<PsiElement> declarations =
        ContainerUtil.map(ES6PsiUtil.resolveSymbolInModule(exportedName, place, element.getContainingFile()), ResolveResult::getElement);
      return ContainerUtil.exists(ES6PsiUtil.resolveSymbolInModule(exportedName, place, module), result -> declarations.contains(result.getElement()))
             ? Collections.singletonList(new ES6ImportPsiUtil.CreateImportExportInfo(
               exportedName, exportedName, ES6ImportPsiUtil.ImportExportType.SPECIFIER, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT))
             : Collections.emptyList();
    }
    if (ES6ImportHandler.isExportedWithDefault(element)) {
      return Collections.singletonList(new ES6ImportPsiUtil.CreateImportExportInfo(
        "default", name, ES6ImportPsiUtil.ImportExportType.DEFAULT, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT));
    }
    if (name != null && element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExported()) {
      return Collections.singletonList(new ES6ImportPsiUtil.CreateImportExportInfo(
        name, name, ES6ImportPsiUtil.ImportExportType.SPECIFIER, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT));
    }
    return Collections.emptyList();
  }

  /**
   * Where symbols that the place may import are looked for: the place's resolve scope, within the project's files and libraries.
   */
  public static @NotNull com.intellij.psi.search.GlobalSearchScope createSymbolToImportSearchScope(@NotNull Project project,
                                                                                                  @NotNull PsiElement place) {
    return com.intellij.lang.javascript.psi.resolve.JSResolveUtil.getResolveScope(place)
      .intersectWith(com.intellij.psi.search.GlobalSearchScope.allScope(project));
  }

  /**
   * Where an import for the place goes: the nearest file or embedded block around it (the place itself counted); an
   * ambient module declared by name ({@code declare module "m"}) takes imports from external modules too.
   */
  @Nullable
  public static PsiElement getScopeToAdd(@NotNull PsiElement place, boolean fromExternalModule) {
    for (PsiElement context = place; context != null; context = context.getContext()) {
      if (context instanceof TypeScriptModule) {
        if (fromExternalModule && ((TypeScriptModule)context).getExternalModuleText() != null) return context;
      }
      else if (ES6PsiUtil.isExportScope(context)) {
        return context;
      }
    }
    return null;
  }

  /**
   * Puts a copy of the element into the scope at the anchor (after the anchor's element when its first is true, else
   * before it), on a line of its own, and hands the copy to the consumer where one is given.
   */
  @NotNull
  public static PsiElement insertPsiElementToScope(@NotNull PsiElement element,
                                                   @NotNull PsiElement scope,
                                                   @NotNull Pair<Boolean, PsiElement> anchor,
                                                   @Nullable Consumer<? super PsiElement> onAdded) {
    PsiElement anchorElement = anchor.second;
    PsiElement added;
    if (anchor.first) {
      added = scope.addAfter(element, anchorElement);
      scope.addAfter(JSChangeUtil.createNewLine(scope), anchorElement);
    }
    else {
      added = scope.addAfter(element, anchorElement == null ? null : anchorElement.getPrevSibling());
      if (anchorElement != null) scope.addAfter(JSChangeUtil.createNewLine(scope), added);
    }
    if (onAdded != null) onAdded.accept(added);
    return added;
  }

  /**
   * Adds {@code import {name} from "path"} to the module for an element of another file: the path relative to the module's file,
   * with or without the extension as the module path strategies choose; after the module's last import, else at its start.
   */
  public static void insertImport(@NotNull PsiElement module, @NotNull JSNamedElement element, @NotNull String name) {
    PsiFile elementFile = element.getContainingFile();
    PsiFile moduleFile = module.getContainingFile();
    VirtualFile from = moduleFile == null ? null : moduleFile.getOriginalFile().getVirtualFile();
    VirtualFile to = elementFile == null ? null : elementFile.getOriginalFile().getVirtualFile();
    if (from == null || to == null || from.getParent() == null || to.getParent() == null) return;
    String folder = FileUtil.getRelativePath(from.getParent().getPath(), to.getParent().getPath(), '/');
    if (folder == null) return;
    String path = JSModuleDescriptorFactory.getModuleName((folder.equals(".") ? "" : folder + "/") + to.getName(), to, module);
    if (!path.startsWith(".")) path = "./" + path;
    PsiElement declaration = JSPsiElementFactory.createJSSourceElement("import {" + name + "} from \"" + path + "\";", module,
                                                                      ES6ImportDeclaration.class);
    ES6ImportDeclaration[] imports = PsiTreeUtil.getChildrenOfType(module, ES6ImportDeclaration.class);
    PsiElement anchor = imports != null ? imports[imports.length - 1] : null;
    insertPsiElementToScope(declaration, module, Pair.create(anchor != null, anchor != null ? anchor : module.getFirstChild()), null);
  }

  /** Imports into the module those of the referenced declarations that are exported and that the module does not declare or import by name. */
  public static void addRequiredImports(@NotNull ES6ReferenceExpressionsInfo info, @NotNull PsiElement module) {
    Set<String> declared = new HashSet<>();
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ImportDeclaration) {
        declared.addAll(getImportedNames((ES6ImportDeclaration)child));
      }
      else if (child instanceof JSVarStatement) {
        for (JSVariable variable : ((JSVarStatement)child).getVariables()) declared.add(variable.getName());
      }
      else if (child instanceof JSNamedElement) {
        declared.add(((JSNamedElement)child).getName());
      }
    }
    for (Map.Entry<JSNamedElement, String> entry : info.getReferencedElements().entrySet()) {
      if (ES6PsiUtil.isExported(entry.getKey()) && declared.add(entry.getValue())) {
        insertImport(module, entry.getKey(), entry.getValue());
      }
    }
  }

  /** Removes the named and default imports of the file that nothing in it refers to, and the import declarations left empty. */
  public static void optimizeImports(@NotNull PsiFile file) {
    Set<String> used = new HashSet<>();
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class)) {
      if (reference.getQualifier() == null && PsiTreeUtil.getParentOfType(reference, ES6ImportDeclaration.class) == null) {
        used.add(reference.getReferenceName());
      }
    }
    for (ES6ImportDeclaration declaration : PsiTreeUtil.findChildrenOfType(file, ES6ImportDeclaration.class)) {
      ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
      ES6ImportedBinding[] bindings = declaration.getImportedBindings();
      if (specifiers.length == 0 && bindings.length == 0) continue; // a bare import runs the module
      int removed = 0;
      for (ES6ImportSpecifier specifier : specifiers) {
        if (!used.contains(getLocalName(specifier))) {
          deleteWithComma(specifier);
          removed++;
        }
      }
      for (ES6ImportedBinding binding : bindings) {
        if (!used.contains(binding.getName())) {
          deleteWithComma(binding);
          removed++;
        }
      }
      if (removed == specifiers.length + bindings.length) {
        PsiElement next = declaration.getNextSibling();
        if (next instanceof PsiWhiteSpace && next.getText().startsWith("\n")) next.delete();
        declaration.delete();
      }
    }
  }

  /** The name a specifier brings into the module, or exports: its alias where it has one ({@code b} of {@code a as b}). */
  private static @Nullable String getLocalName(@NotNull ES6ImportExportSpecifier specifier) {
    ES6ImportExportSpecifierAlias alias = specifier.getAlias();
    PsiElement aliasName = alias != null ? alias.getNameIdentifier() : null;
    return aliasName != null ? aliasName.getText() : specifier.getDeclaredName();
  }

  private static @NotNull Set<String> getImportedNames(@NotNull ES6ImportDeclaration declaration) {
    Set<String> names = new HashSet<>();
    for (ES6ImportSpecifier specifier : declaration.getImportSpecifiers()) names.add(getLocalName(specifier));
    for (ES6ImportedBinding binding : declaration.getImportedBindings()) names.add(binding.getName());
    return names;
  }

  private static void deleteWithComma(@NotNull PsiElement element) {
    for (boolean forward : new boolean[]{true, false}) {
      PsiElement sibling = forward ? element.getNextSibling() : element.getPrevSibling();
      while (sibling instanceof PsiWhiteSpace) sibling = forward ? sibling.getNextSibling() : sibling.getPrevSibling();
      if (sibling != null && sibling.getNode().getElementType() == JSTokenTypes.COMMA) {
        sibling.delete();
        break;
      }
    }
    element.delete();
  }
}
