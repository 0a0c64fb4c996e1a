/*
 * Proposes a default import for a reference name when it matches a Node core module, or otherwise
 * a module found under the place's main module root. The factory creates the provider only for
 * simple import contexts outside TypeScript and strict type contexts. It also decides once, from
 * the configured Node core library version, whether every proposed module name gets the secure
 * prefix. The main module root and that flag are fixed at construction, and both lookup paths
 * build the candidate the same way.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryConfigurator;
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCoreModuleCandidatesProvider extends JSImportCandidatesBase {

  /**
   * Computed once from the place; when null, the fallback in processAsNodeModuleName proposes
   * nothing.
   */
  private final @Nullable VirtualFile myModuleRoot;
  private final boolean myUseSecureImports;

  public NodeCoreModuleCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo, boolean useSecureImports) {
    super(placeInfo);
    myModuleRoot = NodeModuleUtil.getMainModuleRoot(placeInfo.getPlace());
    myUseSecureImports = useSecureImports;
  }

  @Override
  public void processCandidates(@NotNull String name, @NotNull JSCandidatesProcessor processor) {
    // A core module file is looked up by the reference name itself. Its file name, with any
    // TypeScript declaration extension stripped, becomes the module name.
    VirtualFile coreModule = NodeCoreLibraryManager.getInstance(getProject()).findCoreModuleFileByName(name);
    if (coreModule != null) {
      String moduleName = getSecureModuleName(
        JSFileReferencesUtil.getFileNameWithoutExtension(coreModule.getName(), TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS));
      processor.processCandidate(new JSImportCandidateDescriptor(
        moduleName, name, null, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT, ES6ImportPsiUtil.ImportExportType.DEFAULT
      ));
    }
    else if (!processor.hasElements()) {
      // The project-module fallback runs only while the processor holds no elements yet, so it
      // never adds to candidates other providers already supplied. It passes null when no module
      // matches.
      processor.processCandidate(processAsNodeModuleName(name));
    }
  }

  private @Nullable JSImportCandidate processAsNodeModuleName(@NotNull String referenceName) {
    if (myModuleRoot == null) return null;
    VirtualFile file = NodeModuleUtil.getProjectChildModuleByName(getProject(), myModuleRoot, referenceName);
    // equals is case-sensitive, so the found file's base name must spell the reference exactly; a
    // file named "Foo" does not match the reference "foo".
    if (file != null && file.getNameWithoutExtension().equals(referenceName)) {
      String moduleName = getSecureModuleName(referenceName);
      return new JSImportCandidateDescriptor(
        moduleName, referenceName, null, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT, ES6ImportPsiUtil.ImportExportType.DEFAULT
      );
    }
    return null;
  }

  private @NotNull String getSecureModuleName(@NotNull String moduleName) {
    // Only the module specifier is prefixed; the imported name passed to the descriptor stays the
    // bare reference.
    return myUseSecureImports ? NodeSecureImports.NODE_SCHEMA + moduleName : moduleName;
  }

  public static class MyFactory implements CandidatesFactory {
    @Override
    public @Nullable JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      // Returning null means no provider takes part for this place.
      if (placeInfo.getImportContext() != JSImportPlaceInfo.ImportContext.SIMPLE ||
          DialectDetector.isTypeScript(placeInfo.getPlace()) ||
          placeInfo.isStrictTypeContext()) {
        return null;
      }
      return new NodeCoreModuleCandidatesProvider(placeInfo, useSecureNodeImports(placeInfo.getProject()));
    }

    private static boolean useSecureNodeImports(@NotNull Project project) {
      NodeCoreLibraryConfigurator.NodeLibraryVersion version = NodeCoreLibraryConfigurator.getConfiguredCoreLibraryVersion(project);
      // No configured core library gives a null version and therefore plain, unprefixed module
      // names.
      return version != null && version.getNodeVersion().isGreaterOrEqualThan(NodeSecureImports.MINIMAL_NODE_VERSION);
    }
  }
}
