package com.intellij.swagger.core.model.api

import com.intellij.psi.search.GlobalSearchScope

/**
 * A source of specifications: the files of the project or the downloaded remote ones.
 */
interface SwModel {
    fun getBaseModelElements(scope: GlobalSearchScope): List<SwModelBase>

    fun getAvailableUrls(scope: GlobalSearchScope): List<SwUrl>

    fun getEndpoints(scope: GlobalSearchScope): List<SwEndpoint>

    fun getSchemes(scope: GlobalSearchScope): List<SwSchema>

    fun getAuthorities(scope: GlobalSearchScope): List<SwAuthority>
}
