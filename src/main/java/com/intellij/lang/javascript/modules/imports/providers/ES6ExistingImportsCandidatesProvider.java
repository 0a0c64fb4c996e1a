/*
 * Suggests imports by reusing import declarations already present in the project. A name is looked
 * up in the ES6 import-declaration-part stub index within an imports scope fixed at construction.
 * Each matching part is filtered by import context and deduplicated by import kind and module
 * text. A part is kept only when its from clause names a non-relative module that resolves to a
 * file acceptable for existing imports. Surviving parts are expanded and filtered through
 * ES6ExportedCandidatesProvider and wrapped as ES6ExistedImportCandidate objects carrying the
 * unquoted module name.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportAction;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.stubs.ES6ImportDeclarationPartIndex;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ES6ExistingImportsCandidatesProvider extends JSImportCandidatesBase {
  /**
   * Computed once per provider and passed to every acceptability check on resolved module files.
   */
  @NotNull private final List<VirtualFile> myGlobalTypesDirectories;
  @NotNull private final GlobalSearchScope myProjectImportsScope;

  public ES6ExistingImportsCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
    myGlobalTypesDirectories = JSImportAction.getGlobalDirectories();
    myProjectImportsScope = createProjectImportsScope(placeInfo, getStructureModuleRoot(placeInfo));
  }

  @Override
  public void processCandidates(@NotNull final String name, @NotNull final JSCandidatesProcessor processor) {
    final List<JSImportCandidate> existingImports = getProjectImports(name);
    existingImports.forEach(processor::processCandidate);
  }

  @Override
  @NotNull
  public Set<String> getNames(@NotNull final Predicate<? super String> keyFilter) {
    final Set<String> keys = new HashSet<>();
    // Every index key in the scope is visited; the processor always returns true so iteration
    // never stops early, and only keys passing the filter are collected.
    StubIndex.getInstance().processAllKeys(
      ES6ImportDeclarationPartIndex.KEY,
      element -> {
        if (keyFilter.test(element)) {
          keys.add(element);
        }
        return true;
      },
      myProjectImportsScope);
    return keys;
  }

  @NotNull
  private List<JSImportCandidate> getProjectImports(@NotNull String referenceName) {
    final PsiElement node = myPlaceInfo.getPlace();
    final Collection<ES6ImportExportDeclarationPart> elements =
      StubIndex.getElements(ES6ImportDeclarationPartIndex.KEY,
                            referenceName,
                            node.getProject(),
                            myProjectImportsScope,
                            ES6ImportExportDeclarationPart.class);

    // Returns early when the name has no indexed import parts, before any candidate list or
    // visited set is created.
    if (elements.size() == 0) return Collections.emptyList();

    SmartList<JSImportCandidate> candidates = new SmartList<>();
    // Pairs of import kind and unquoted module text seen in this call; a second import of the same
    // name from the same module with the same kind adds no extra candidate.
    final Set<Pair<JSImportExportType, String>> visitedModules = new HashSet<>();

    // In a SPECIFIER context default bindings are skipped; in a BINDING context only default
    // bindings are kept.
    boolean invalidModules = myPlaceInfo.getImportContext() == JSImportPlaceInfo.ImportContext.SPECIFIER;
    boolean onlyDefault = myPlaceInfo.getImportContext() == JSImportPlaceInfo.ImportContext.BINDING;

    for (ES6ImportExportDeclarationPart part : elements) {
      ES6ImportExportDeclaration declaration = part.getDeclaration();
      // An ES6ImportedBinding counts as a default import; every other part is treated as a named
      // specifier.
      JSImportExportType type =
        part instanceof ES6ImportedBinding ? ES6ImportPsiUtil.ImportExportType.DEFAULT : ES6ImportPsiUtil.ImportExportType.SPECIFIER;

      // Example: in a BINDING context a part from import { a } from 'm' is a specifier and
      // onlyDefault is true, so it is skipped, while an ES6ImportedBinding part passes.
      if ((type == ES6ImportPsiUtil.ImportExportType.DEFAULT) ? invalidModules : onlyDefault) continue;

      String moduleFile = getModuleNameFromDeclaration(declaration, type, visitedModules);
      if (moduleFile == null) continue;

      ContainerUtil.addIfNotNull(candidates, createImportCandidateForPart(referenceName, part, type, moduleFile));
    }

    return candidates;
  }

  @Contract("null,_,_->null")
  private String getModuleNameFromDeclaration(@Nullable ES6ImportExportDeclaration declaration,
                                              @NotNull JSImportExportType type,
                                              @NotNull Set<Pair<JSImportExportType, String>> visited) {
    ES6FromClause clause = declaration != null ? declaration.getFromClause() : null;
    if (clause == null) return null;

    String text = clause.getReferenceText();
    if (text == null) return null;

    String unquotedText = StringUtil.unquoteString(text);
    // The pair is recorded before the relative-path and resolution checks, so a repeat of a module
    // is dropped even when its first occurrence was rejected by a later check.
    if (!visited.add(Pair.create(type, unquotedText)) ||
        JSFileReferencesUtil.isRelative(unquotedText)) {
      return null;
    }
    
    //check for acceptable files
    Collection<PsiElement> elements = clause.resolveReferencedElements();
    if (elements.size() == 0) return null;

    // Only the first resolved element decides whether the module is acceptable.
    PsiElement referenceElement = ContainerUtil.getFirstItem(elements);
    VirtualFile file = PsiUtilCore.getVirtualFile(referenceElement);
    if (file == null) return null;
    boolean isAccessibleImport = JSImportAction.isAcceptableForExistingImports(file, myGlobalTypesDirectories);

    // Returns the original quoted text, for example 'pkg' with its quotes, which the caller
    // unquotes to pkg when building the candidate; the visited set already used the unquoted form.
    return isAccessibleImport ? text : null;
  }

  @Nullable
  private JSImportCandidate createImportCandidateForPart(@NotNull String referenceName,
                                                         @NotNull ES6ImportExportDeclarationPart element,
                                                         @NotNull JSImportExportType type,
                                                         @NotNull String moduleFile) {
    final PsiElement node = myPlaceInfo.getPlace();
    // A part that expansion filters out for this place yields null, and the caller then adds no
    // candidate.
    JSElement jsCandidate = ES6ExportedCandidatesProvider.expandElementAndFilter(element, myPlaceInfo);

    return jsCandidate != null ? new ES6ExistedImportCandidate(referenceName, jsCandidate, node, type, StringUtil.unquoteString(moduleFile))
                               : null;
  }

  /**
   * Unlike the CommonJS factory, this one never returns null and serves every import context.
   */
  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {

    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      return new ES6ExistingImportsCandidatesProvider(placeInfo);
    }
  }
}
