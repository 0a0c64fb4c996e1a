/*
 * Suggests default exports under names made from their module file names. Files holding a default
 * assignment are found through one index key, the empty string, inside the place's search scope.
 * Each file's derived name is stored in a lazily built multimap in both capitalized and
 * decapitalized form. That map answers getNames, and for a requested name it narrows the index
 * search to that name's files before candidates are built.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.ES6DefaultAssignmentModuleIndex;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.Processor;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suggests default exports under names derived from their module file names,
 * e.g. an import of `myAwesomeModule` from a file `my.awesome.module.js`.
 */
public class ES6ExportedDefaultAssignmentCandidatesProvider extends JSImportCandidatesBase {
  /**
   * Scope of files whose exports may be imported at this place. It limits both the file scan and
   * the per-name lookup.
   */
  @NotNull private final GlobalSearchScope myExportedElementsScope;
  /**
   * Null until the first getModulesWithDefaultExport call fills it. After that it is reused for
   * the life of this provider and never rebuilt.
   */
  @Nullable private MultiMap<String, VirtualFile> myModulesWithDefaultExport;

  public ES6ExportedDefaultAssignmentCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);
    myExportedElementsScope = ES6CreateImportUtil.createSymbolToImportSearchScope(placeInfo.getProject(), placeInfo.getPlace());
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    final Project project = getProject();
    final ArrayList<JSElement> result = new ArrayList<>();
    // Takes an anonymous default export, such as a class or function without a name, but skips
    // named declarations. Any other exported expression is kept as the assignment itself.
    // Returning true continues the index walk.
    final Processor<JSExportAssignment> assignmentProcessor = toProcess -> {
      JSElement expression = toProcess.getStubSafeElement();
      if (expression instanceof JSQualifiedNamedElement) {
        final String elementName = expression.getName();
        if (elementName == null) result.add(expression);
      } else {
        result.add(toProcess);
      }
      return true;
    };
    final Collection<VirtualFile> files = getModulesWithDefaultExport().get(name);
    // Only files mapped to this name are searched, and they are further limited to the
    // exported-elements scope.
    final GlobalSearchScope filesWithExportDefaultScope = GlobalSearchScope.filesScope(project, files).intersectWith(myExportedElementsScope);
    // Every default assignment is indexed under the empty key, so the file scope is what ties the
    // results to the requested name.
    StubIndex.getInstance().processElements(ES6DefaultAssignmentModuleIndex.KEY, "", project, filesWithExportDefaultScope,
                                                     JSExportAssignment.class, assignmentProcessor
    );

    // The same element can be collected more than once, so duplicates are dropped before the
    // place's scope check and candidate creation.
    StreamEx.of(result)
            .distinct()
            .filter(el -> myPlaceInfo.isScopeAcceptable(el))
            .map(el -> ES6ExportedCandidatesProvider.createCandidate(name, el, myPlaceInfo))
            .nonNull()
            .forEach(processor::processCandidate);
  }

  @NotNull
  @Override
  public Set<String> getNames(@NotNull final Predicate<? super String> keyFilter) {
    // Returns the full key set of the cached map, for example both "MyModule" and "myModule".
    return getModulesWithDefaultExport().keySet();
  }

  @NotNull
  private MultiMap<String, VirtualFile> getModulesWithDefaultExport() {
    MultiMap<String, VirtualFile> result = myModulesWithDefaultExport;
    if (result != null) {
      return result;
    }
    MultiMap<String, VirtualFile> resultMap = MultiMap.create();
    // Lists every file with a default assignment in scope. Checking for cancellation on each file
    // keeps a long scan interruptible.
    Iterator<VirtualFile> files = StubIndex.getInstance()
      .getContainingFilesIterator(ES6DefaultAssignmentModuleIndex.KEY, "", myPlaceInfo.getPlace().getProject(), myExportedElementsScope);
    while (files.hasNext()) {
      ProgressManager.checkCanceled();
      VirtualFile file = files.next();
      String fileName = file.getName();
      // Files with empty names and type definition files get no name entry.
      if (!StringUtil.isEmpty(fileName) && !TypeScriptUtil.isDefinitionFile(fileName)) {
        String name = JSNameSuggestionsUtil.fileNameToElementNameCapitalizeAsIs(myPlaceInfo.getPlace(), file);
        if (name != null) {
          // A derived name "myModule" is stored under "MyModule" and "myModule". A name like
          // "_util" stays the same in both forms, so the check below stores it only once.
          String capitalizedFileName = StringUtil.capitalize(name);
          resultMap.putValue(capitalizedFileName, file);
          String decapitalizedFileName = StringUtil.decapitalize(name);
          if (!decapitalizedFileName.equals(capitalizedFileName)) {
            resultMap.putValue(decapitalizedFileName, file);
          }
        }
      }
    }
    result = resultMap;
    myModulesWithDefaultExport = result;
    return result;
  }

  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {
    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      // No provider is made in the SPECIFIER import context. Every other context gets one.
      return placeInfo.getImportContext() != JSImportPlaceInfo.ImportContext.SPECIFIER
             ? new ES6ExportedDefaultAssignmentCandidatesProvider(placeInfo)
             : null;
    }
  }
}
