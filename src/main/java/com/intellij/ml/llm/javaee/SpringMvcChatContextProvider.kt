/*
 * Supplies chat context naming the Spring web framework a project uses. collectParts finds the
 * module of the chat's source file inside a read action and first checks for either library jar.
 * That check uses module scope, or project scope when no module is found. It then filters the
 * descriptors the same way and returns the matching display name.
 */
package com.intellij.ml.llm.javaee

import com.intellij.java.library.JavaLibraryUtil
import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project

private const val SPRING_MVC_MAVEN = "org.springframework:spring-webmvc"

private const val SPRING_WEBFLUX_MAVEN = "org.springframework:spring-webflux"

class SpringMvcChatContextProvider : ProjectTechnologiesChatContextProvider {
  /**
   * Each entry pairs a display name with Maven group:artifact coordinates used for the jar lookup.
   */
  private val data = listOf(
    LibraryDescriptor("Spring MVC", SPRING_MVC_MAVEN),
    LibraryDescriptor("Spring WebFlux", SPRING_WEBFLUX_MAVEN)
  )

  fun hasProjectLibraries(project: Project) = JavaLibraryUtil.hasLibraryJar(project, SPRING_MVC_MAVEN) || JavaLibraryUtil.hasLibraryJar(project, SPRING_WEBFLUX_MAVEN)

  fun hasModuleLibraries(module: Module) = JavaLibraryUtil.hasLibraryJar(module, SPRING_MVC_MAVEN) || JavaLibraryUtil.hasLibraryJar(module, SPRING_WEBFLUX_MAVEN)

  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> {
    val module = readAction { ModuleUtilCore.findModuleForFile(creationContext.sourceFile) }

    if (!hasRequiredLibraries(module, project)) return emptyList()


    // A false module result is not null, so project scope applies only when the module is missing;
    // with both jars present this yields two names and thus an empty result.
    val contextItems = readAction { data
      .filter { descr ->
        module?.let { JavaLibraryUtil.hasLibraryJar(it, descr.coords) }
        ?: JavaLibraryUtil.hasLibraryJar(project, descr.coords)
      }
      .map { it.shortText } }

    // Report a library only when exactly one of them is present
    return if (contextItems.size == 1) contextItems else emptyList()
  }

  /**
   * Gate for collectParts: true if either jar is present in the module, or in the project when
   * module is null.
   */
  private suspend fun hasRequiredLibraries(module: Module?, project: Project): Boolean = readAction {
    module?.let {
      hasModuleLibraries(it)
    } ?: hasProjectLibraries(project)
  }
}
