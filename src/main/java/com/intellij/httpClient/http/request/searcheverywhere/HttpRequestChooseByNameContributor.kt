/*
 * Feeds a name-based navigation search with HTTP requests: names come straight from the keys of a
 * file-based index of declared request names. When a name is chosen, the index yields the files
 * holding it, and each file's request blocks are filtered to that name and wrapped in navigation
 * items. Each item passes navigation on to the request element but supplies its own name, a
 * method-scheme-host text, a file location and a fixed icon. Host and file name are computed once
 * per item, whose constructor requires the read lock.
 */
package com.intellij.httpClient.http.request.searcheverywhere

import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFileIdentifiersScope
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.getDeclaredName
import com.intellij.httpClient.http.request.index.HTTP_REQUEST_NAME_INDEX_ID
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FindSymbolParameters
import com.intellij.util.indexing.IdFilter
import javax.swing.Icon

@Suppress("UnstableApiUsage")
class HttpRequestChooseByNameContributor : ChooseByNameContributorEx {

    override fun processNames(processor: Processor<in String>, scope: GlobalSearchScope, filter: IdFilter?) {
        // Index keys are handed to the processor unchanged, so every declared request name in the
        // scope becomes a candidate name.
        FileBasedIndex.getInstance().processAllKeys(HTTP_REQUEST_NAME_INDEX_ID, processor, scope, filter)
    }

    override fun processElementsWithName(name: String, processor: Processor<in NavigationItem>, parameters: FindSymbolParameters) {
        val psiManager = PsiManager.getInstance(parameters.project)
        // The index only narrows the search to files containing the name; the lambda's boolean
        // result decides whether the remaining files are visited.
        FileBasedIndex.getInstance().getFilesWithKey(HTTP_REQUEST_NAME_INDEX_ID, setOf(name), { file: VirtualFile ->
            val items = psiManager.findFile(file)?.let { psiFile ->
                // all requests of the file whose declared name matches
                val requestIdentifiersScope = HttpRequestPsiFileIdentifiersScope(psiFile)
                // The filter is needed because a matching file may also hold requests with other
                // names.
                HttpRequestPsiUtils.getRequestBlocks(psiFile)
                    .filter { it.request.getDeclaredName() == name }
                    .map { MyNavigationItem(it.request, requestIdentifiersScope.getIdentifier(it.request)) }
            }.orEmpty()

            // `all` short-circuits, so the first false from the processor skips the rest of this
            // file and stops the file iteration too.
            items.all { processor.process(it) }
        }, parameters.searchScope)
    }

    /**
     * The delegation sends navigation and all other `NavigationItem` calls to the request, except
     * for the members overridden below.
     */
    private class MyNavigationItem @RequiresReadLock constructor(
        val request: HttpRequest,
        val requestIdentifier: String
    ) : NavigationItem by request {

        /**
         * No variable substitution is applied, so the host is shown with its placeholders as
         * written; it is null when no host can be read.
         */
        private val hostPresentation: String? = request.getHttpHost(HttpRequestVariableSubstitutor.withoutAnySubstitution())
        /**
         * For example, a file named "api.http" gives "api".
         */
        private val fileName: String = FileUtil.getNameWithoutExtension(request.containingFile.name)

        /**
         * The search shows the per-file identifier rather than the declared name passed to the
         * lookup.
         */
        override fun getName() = requestIdentifier

        override fun getPresentation(): ItemPresentation = object : ItemPresentation {
            override fun getPresentableText(): String {
                val text = buildString {
                    //http method
                    append(request.method?.text ?: "GET")
                    append(" ")

                    // scheme
                    val scheme = request.requestTarget?.scheme?.text
                    if (scheme != null) {
                        append(scheme).append("://")
                    }

                    //host
                    append(hostPresentation.orEmpty())
                }

                return text
            }

            override fun getLocationString(): String {
                return RestClientBundle.message(
                    "http.request.run.anything.element.from.file.name", requestIdentifier, fileName)
            }

            // The same file-type icon is returned whatever the flag.
            override fun getIcon(unused: Boolean): Icon {
                return RestClientIcons.Http_requests_filetype
            }
        }
    }
}
