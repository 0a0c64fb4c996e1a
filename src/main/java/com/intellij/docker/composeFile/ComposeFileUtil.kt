/*
 * Decides whether a YAML file is a Docker Compose file, and derives compose project names and
 * service statuses for PSI elements. isDockerComposeYamlFile is the core check: a YAML name
 * containing docker-compose is accepted at once; otherwise the single-document top-level mapping
 * is inspected and the answer is cached on the PSI file. isFromComposeFile, getComposeProjectName
 * and the fromComposeFile pattern condition all build on that check, so they inherit its read-lock
 * requirement.
 */
@file:JvmName("ComposeFileUtil")

package com.intellij.docker.composeFile

import com.intellij.docker.DockerServerRuntimesManager
import com.intellij.docker.runtimes.ComposeDeploymentRuntime
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.ProcessingContext
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.nio.file.Path
import java.util.Locale
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

const val TAG_VERSION: String = "version"
const val TAG_NAME: String = "name"
const val TAG_SERVICES: String = "services"

/**
 * Top-level key that makes a YAML file count as a compose file in unit test mode.
 */
private const val X_TESTING_TAG = "x-testing-root"

/**
 * Asks each connected runtimes manager in turn and returns the first non-null status; the result
 * is null when no manager knows the service or none is connected.
 */
fun findFirstNotNullComposeStatus(project: Project, composeProject: String, composeService: String): ComposeServiceStatus? {
  for (manager in DockerServerRuntimesManager.getConnectedManagers(project)) {
    val status = manager.findComposeService(composeProject, composeService)?.serviceStatus
    if (status != null) return status
  }
  return null
}

fun isFromComposeFile(element: PsiElement): Boolean {
  val containingFile = element.containingFile
  return containingFile is YAMLFile && isDockerComposeYamlFile(containingFile)
}

fun getComposeProjectName(element: PsiElement): @NlsSafe String? {
  if (!isFromComposeFile(element)) {
    return null
  }
  // originalFile maps a copy of the file back to its original's location; a file with no virtual
  // file or no parent gives null.
  val virtualFile = element.containingFile.originalFile.virtualFile
  val parent = virtualFile?.parent ?: return null
  // toNioPath fails for files that have no NIO path; that failure becomes null and the folder name
  // is used instead.
  val path: Path? = runCatching { parent.toNioPath() }.getOrNull()
  if (path != null) {
    // The env-var-aware name wins, and the name erased from the parent folder name applies only
    // when it is null.
    val projectName = ComposeDeploymentRuntime.computeEnvVarAwareProjectName(path)
    if (projectName != null) {
      return projectName
    }
  }
  return ComposeDeploymentRuntime.computeErasedProjectName(parent.name)
}

@RequiresReadLock
fun isDockerComposeYamlFile(yamlFile: YAMLFile): Boolean {
  val vFile: VirtualFile = yamlFile.originalFile.virtualFile ?: return false

  if (isDockerComposeYamlFileName(vFile.name)) return true

  // The content check is cached per PSI file, with the file itself as the dependency, so the
  // result is recomputed after the file changes.
  return CachedValuesManager.getCachedValue(yamlFile) {
    val topLevelValue = getTopLevelValue(yamlFile)
    val result = when {
      topLevelValue == null -> false
      ApplicationManager.getApplication().isUnitTestMode && topLevelValue.contains(X_TESTING_TAG) -> true
      // Example: app.yml with services and name is accepted; app.yml with only services is
      // rejected, while compose.yml with only services is accepted by its name.
      !topLevelValue.contains(TAG_SERVICES) -> false // file has to contain at least services element
      else -> isComposeYamlFileName(vFile.name) ||
              topLevelValue.contains(TAG_VERSION) ||
              topLevelValue.contains(TAG_NAME)
    }
    CachedValueProvider.Result(result, yamlFile)
  }
}

fun fromComposeFile(): PatternCondition<PsiElement> {
  return object : PatternCondition<PsiElement>("from-docker-compose-file") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean = isFromComposeFile(element)
  }
}

/**
 * Case-insensitive, so Docker-Compose.YML matches, while docker-compose.json never does.
 */
fun isDockerComposeYamlFileName(fileName: String): Boolean {
  val lowerCaseName = fileName.lowercase(Locale.ROOT)
  return isYaml(lowerCaseName) && lowerCaseName.contains("docker-compose")
}

/**
 * Looser than the docker-compose name check: any YAML name containing compose, such as
 * compose.prod.yaml, matches.
 */
fun isComposeYamlFileName(fileName: String): Boolean {
  val lowerCaseName = fileName.lowercase(Locale.ROOT)
  return isYaml(lowerCaseName) && lowerCaseName.contains("compose")
}

private fun isYaml(fileName: String) = fileName.endsWith(".yaml") || fileName.endsWith(".yml")

private fun YAMLMapping.contains(name: String): Boolean = getKeyValueByKey(name) != null

private fun getTopLevelValue(yamlFile: YAMLFile): YAMLMapping? {
  // Empty and multi-document files are rejected, as are files whose root is not a mapping, such as
  // a list.
  if (yamlFile.documents.size != 1) return null // not in compose format

  val topLevelValue = yamlFile.documents[0].topLevelValue
  return if (topLevelValue is YAMLMapping) topLevelValue else null
}
