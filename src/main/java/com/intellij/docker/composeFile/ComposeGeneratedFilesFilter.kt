/*
 * Marks files as generated sources when their base name ends with generated.override and they pass
 * the compose file check. The cheap name checks run first, and PSI is looked up under a read
 * action only once the name matches.
 */
package com.intellij.docker.composeFile

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.GeneratedSourcesFilter
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.apache.commons.compress.utils.FileNameUtils
import org.jetbrains.yaml.psi.YAMLFile

class ComposeGeneratedFilesFilter : GeneratedSourcesFilter() {

  override fun isGeneratedSource(file: VirtualFile, project: Project): Boolean {
    if (file.isDirectory || !file.isValid) return false
    // getBaseName drops only the last extension, so docker-compose.generated.override.yml gives
    // docker-compose.generated.override and passes.
    val baseName = FileNameUtils.getBaseName(file.name)
    if (!baseName.endsWith("generated.override")) return false
    val yamlFile = ReadAction.compute<PsiFile, Throwable> { PsiManager.getInstance(project).findFile(file) } as? YAMLFile
                   ?: return false
    return isDockerComposeYamlFile(yamlFile)
  }
}
