package com.intellij.swagger.core.model.api

import com.intellij.openapi.project.Project
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.remote.RemoteSpecificationFile
import com.intellij.swagger.core.model.specification.SwaggerFileHelper

/**
 * One whole specification: its URLs, the servers they are reachable on and its object definitions.
 */
interface SwModelBase : SwMetaHolder {
    override val specificationType: SwSpecificationType

    val isRemote: Boolean

    val urls: List<SwUrl>

    val basePaths: List<SwUrl>

    val schemes: List<SwSchema>

    val authorities: List<SwAuthority>

    val endpoints: List<SwEndpoint>

    val allLocalObjectDefinitions: List<SwDefinition>

    /**
     * A downloaded specification stands for the one read from its copy on disk, which has a syntax
     * tree (operations, parameters); any other whole specification is its own substitute.
     */
    override fun substitute(project: Project): SwModelBase =
        (this as? RemoteSpecificationFile)?.virtualFile
            ?.let { SwaggerFileHelper.getSpecificationFileFor(it, project, isLight = false, isRemote = true) } ?: this
}
