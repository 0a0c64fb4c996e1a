/*
 * Supplies a one-sentence description of the Java version as chat context, or nothing when the
 * context is not Java. The language level is resolved inside a read action. A non-Java source file
 * stops early. If there is a project SDK, it alone decides the result. Without one, the SDK of the
 * file's module, or of the project's first module, decides. The level is turned into its Java
 * feature number, with a suffix for preview levels.
 */
package com.intellij.ml.llm.java

import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.LanguageLevelUtil
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtil

internal class JavaVersionInformationChatContextProvider : ProjectTechnologiesChatContextProvider {
  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> {
    val languageInformation = readAction { detectLanguageLevel(creationContext, project) } ?: return emptyList()
    val javaVersion = languageInformation.toJavaVersion()
    // For example, a non-preview level whose Java version feature is 17 gives "Java SDK version
    // 17.".
    return listOf("Java SDK version ${javaVersion.feature}${if (languageInformation.isPreview) "-preview" else ""}.")
  }

  private fun detectLanguageLevel(creationContext: ChatCreationContext, project: Project): LanguageLevel? {
    val sourceFile = creationContext.sourceFile
    // A missing source file is allowed and goes on to the SDK lookup; only a file in another
    // language returns null.
    if (sourceFile != null && sourceFile.language != JavaLanguage.INSTANCE) return null

    return detectLanguageLevel(project, sourceFile)
  }

  private fun detectLanguageLevel(project: Project, sourceFile: PsiFile?): LanguageLevel? {
    val projectSdk = ProjectRootManager.getInstance(project).projectSdk
    if (projectSdk != null) {
      // When a project SDK is set, a non-Java SDK gives null and module SDKs are never consulted.
      return if (projectSdk.sdkType !is JavaSdkType) null
      else PsiUtil.getLanguageLevel(project)
    }

    // When no module is found for the file, the project's first module is used, and with no
    // modules the result is null.
    val module = ModuleUtilCore.findModuleForFile(sourceFile) ?: ModuleManager.getInstance(project).modules.firstOrNull()
    // Only a module whose own SDK is a Java SDK yields a level, and it is the module's effective
    // level rather than the project-wide one.
    return module?.let { ModuleRootManager.getInstance(it).sdk }?.takeIf { it.sdkType is JavaSdkType }?.let { LanguageLevelUtil.getEffectiveLanguageLevel(module) }
  }
}
