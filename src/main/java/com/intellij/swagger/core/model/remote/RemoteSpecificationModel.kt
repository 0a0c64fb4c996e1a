/*
 * Holds, for one project, the remote specification files last delivered by
 * RemoteSpecificationManager, and exposes them as an SwModel. updateCachedRemoteSpecifications
 * queues an update whose callback replaces the cached list. Every lookup reads that list and
 * flattens URLs, schemes or authorities out of each file, while endpoints stay empty.
 */
package com.intellij.swagger.core.model.remote

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwModel
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.remote.RemoteSpecificationManager

@Service(Service.Level.PROJECT)
class RemoteSpecificationModel(private val myProject: Project) : SwModel {

    /**
     * The update callback replaces this list as a whole. It starts empty, so lookups made before
     * the first update completes return nothing.
     */
    private var myCachedRemoteSpecifications: List<SwSpecificationFile> = emptyList()

    /**
     * Compares each cached file's sourcePsi by equality, so the answer reflects only the last
     * completed update.
     */
    fun isRemoteSpecification(psiFile: PsiFile): Boolean = myCachedRemoteSpecifications.any { it.sourcePsi == psiFile }

    fun updateCachedRemoteSpecifications(force: Boolean, notify: Boolean = true): List<SwSpecificationFile> {
        RemoteSpecificationManager.queueUpdateRemoteSpecifications(force, notify, myProject) {
            myCachedRemoteSpecifications = it
        }
        // Returns the list cached when queueing returns. If the callback runs later, callers see
        // the new files only on later reads.
        return myCachedRemoteSpecifications
    }

    /**
     * The scope argument is ignored, and every cached file is returned regardless of scope.
     */
    override fun getBaseModelElements(scope: GlobalSearchScope): List<SwSpecificationFile> = myCachedRemoteSpecifications

    override fun getAvailableUrls(scope: GlobalSearchScope): List<SwUrl> = getBaseModelElements(scope).flatMap { it.urls }

    override fun getEndpoints(scope: GlobalSearchScope): List<SwEndpoint> = emptyList()

    override fun getSchemes(scope: GlobalSearchScope): List<SwSchema> = getBaseModelElements(scope).flatMap { it.schemes }

    override fun getAuthorities(scope: GlobalSearchScope): List<SwAuthority> = getBaseModelElements(scope).flatMap { it.authorities }

    companion object {
        fun getInstance(project: Project): RemoteSpecificationModel = project.service<RemoteSpecificationModel>()
    }
}
