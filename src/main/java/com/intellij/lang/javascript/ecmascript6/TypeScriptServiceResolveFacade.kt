/*
 * Routes reference resolution to whatever implementation of TypeScriptServiceResolveFacade is
 * registered as a project service. Callers use the static resolve, which looks up the service for
 * the reference's project and passes on the reference, name and incomplete-code flag unchanged. A
 * missing service throws IllegalStateException instead of returning null.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.project.Project
import com.intellij.psi.ResolveResult
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.ApiStatus

/**
 * A facade that defers reference resolve to the project service implementing it
 */
@ApiStatus.Internal
interface TypeScriptServiceResolveFacade {
    /**
     * A null return reaches the caller of resolve unchanged.
     */
    fun doResolve(ref: JSReferenceExpression, referencedName: String, incompleteCode: Boolean): Array<ResolveResult>?

    companion object {
        @JvmStatic
        fun resolve(ref: JSReferenceExpression, referencedName: String, incompleteCode: Boolean): Array<ResolveResult>? {
            val project = ref.project
            return getInstance(project).doResolve(ref, referencedName, incompleteCode)
        }

        private fun getInstance(project: Project): TypeScriptServiceResolveFacade {
            val serviceClass: Class<TypeScriptServiceResolveFacade> = TypeScriptServiceResolveFacade::class.java
            return project.getService(serviceClass)
                ?: throw IllegalStateException(
                    "Cannot find service " + serviceClass.name + " in " + project +
                            " (classloader=" + serviceClass.classLoader
                )
        }
    }
}
