/*
 * Finds import candidates for the name referenced at a PSI node. find() returns nothing when a
 * resolve result already lands on a global element of a predefined file. Otherwise it takes the
 * context name from the module reference info and passes it, with the node and the resolve
 * results, through the handler-built import place info to JSImportAction, which returns the
 * filtered candidates. All state is fixed at construction.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import com.intellij.lang.javascript.modules.imports.JSImportAction;
import com.intellij.lang.javascript.modules.imports.JSImportCandidateWithExecutor;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class NodeJSModulesSearcher {

    @NotNull
    private final ModuleReferenceInfo myModuleReferenceInfo;
    @NotNull
    private final PsiElement myNode;
    /**
     * Resolve results already found for the reference; used both by the global check and to build
     * the import place info.
     */
    private final ResolveResult @NotNull [] myResolveResults;
    /**
     * Files whose namespace-free declarations count as global; a result landing in one of them
     * suppresses every suggestion.
     */
    @NotNull
    private final Set<VirtualFile> myPredefinedFiles;

    public NodeJSModulesSearcher(@NotNull ModuleReferenceInfo info,
                                 @NotNull PsiElement node,
                                 ResolveResult @NotNull [] results,
                                 @NotNull Set<VirtualFile> predefinedFiles) {
        myModuleReferenceInfo = info;
        myNode = node;
        myResolveResults = results;
        myPredefinedFiles = predefinedFiles;
    }

    @NotNull
    public List<JSImportCandidateWithExecutor> find() {
        if (hasGlobalResolvedElement()) {
            // already resolved to a global element of a predefined file - nothing to import
            return Collections.emptyList();
        }

        // getContextName may return null; isEmpty treats null and "" alike, so processForName only
        // gets a non-empty name.
        String contextName = myModuleReferenceInfo.getContextName();
        if (StringUtil.isEmpty(contextName)) {
            // no name to search for
            return Collections.emptyList();
        }

        return processForName(contextName);
    }

    private List<JSImportCandidateWithExecutor> processForName(@NotNull final String contextName) {
        return getFromProviders(contextName);
    }

    /**
     * A result counts only if its element is a JSQualifiedNamedElement with a null namespace,
     * inside a valid file from the predefined set; a namespaced declaration in a predefined file
     * does not stop the search.
     */
    public boolean hasGlobalResolvedElement() {
        for (ResolveResult resolveResult : myResolveResults) {
            PsiElement element = resolveResult.getElement();
            if (element == null) continue;
            PsiFile aFile = element.getContainingFile();
            if (aFile != null && aFile.isValid()
                    && myPredefinedFiles.contains(aFile.getVirtualFile()) &&
                    element instanceof JSQualifiedNamedElement &&
                    ((JSQualifiedNamedElement)element).getNamespace() == null) {
                return true;
            }
        }

        return false;
    }

    @NotNull
    private List<JSImportCandidateWithExecutor> getFromProviders(final @NotNull String contextName) {
        // The handlers are chosen from the node via JSHandlersFactory, and they build the import
        // place info from the node and its resolve results.
        final JSImportPlaceInfo info = JSHandlersFactory.forElement(myNode).createImportPlaceInfo(myNode, myResolveResults);
        return new JSImportAction(null, contextName, info).getFilteredCandidates();
    }
}
