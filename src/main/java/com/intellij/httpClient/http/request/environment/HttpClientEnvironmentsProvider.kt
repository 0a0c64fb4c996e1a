package com.intellij.httpClient.http.request.environment

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

/**
 * Finds the environments a .http file can run with: the top-level objects of the environment
 * files of the project. Where several files declare an environment of the same name, the public
 * and the private file closest to the .http file win.
 */
object HttpClientEnvironmentsProvider {

  /**
   * An environment as declared in the closest public and private environment files; either file
   * may be missing. [variables] are the names its variables have in both.
   */
  class EnvironmentDescriptor(
    val envName: String,
    val publicFile: PsiFile?,
    val privateFile: PsiFile?,
    val hasFileForCreation: Boolean,
  ) {
    val name: String
      get() = envName

    val publicEnvFile: PsiFile?
      get() = publicFile

    val privateEnvFile: PsiFile?
      get() = privateFile

    val forcedPublicEnv: PsiFile
      get() = publicFile!!

    val forcedPrivateEnvFile: PsiFile
      get() = privateFile!!

    val variables: Set<String>
      get() = listOfNotNull(publicFile, privateFile).flatMapTo(LinkedHashSet()) { file -> environmentObject(file, envName)?.propertyList?.map { it.name }.orEmpty() }

    fun getFile(private: Boolean): PsiFile? = if (private) privateFile else publicFile

    /** Only one of the two files declares the environment. */
    val isSingle: Boolean
      get() = publicFile == null || privateFile == null

    fun single(): PsiFile = publicFile ?: privateFile!!
  }

  /**
   * The environments declared in environment files of the .http file's folder or a folder above it
   * ([fileRelated]), and those declared only elsewhere in the project ([fromProject]).
   */
  class EnvironmentsSearchResult(val fileRelated: List<EnvironmentDescriptor>, val fromProject: List<EnvironmentDescriptor>) {
    fun asList(): List<EnvironmentDescriptor> = fileRelated + fromProject

    fun asListOfNames(): List<String> = asList().map { it.name }
  }

  fun provideEnvironments(contextFile: PsiFile): EnvironmentsSearchResult {
    val context = contextFile.originalFile.virtualFile ?: return null.orEmpty()
    val publicFiles = closestFirst(context, envFiles(contextFile, HttpRequestEnvironmentFileNames.PUBLIC_ENV_FILE_NAMES))
    val privateFiles = closestFirst(context, envFiles(contextFile, HttpRequestEnvironmentFileNames.PRIVATE_ENV_FILE_NAMES))
    val hasFileForCreation = publicFiles.isNotEmpty() || privateFiles.isNotEmpty()

    fun descriptors(public: List<JsonFile>, private: List<JsonFile>): List<EnvironmentDescriptor> {
      val names = LinkedHashSet<String>()
      (public + private).forEach { file -> names.addAll(environmentNames(file)) }
      return names.map { name ->
        EnvironmentDescriptor(name,
                              public.firstOrNull { environmentObject(it, name) != null },
                              private.firstOrNull { environmentObject(it, name) != null },
                              hasFileForCreation)
      }
    }

    val fileRelated = descriptors(publicFiles.filter { isAbove(it, context) }, privateFiles.filter { isAbove(it, context) })
    val fromProject = descriptors(publicFiles, privateFiles).filter { descriptor -> fileRelated.none { it.name == descriptor.name } }
    return EnvironmentsSearchResult(fileRelated, fromProject)
  }

  fun getByName(contextFile: PsiFile, envName: String): EnvironmentDescriptor? =
    provideEnvironments(contextFile).asList().firstOrNull { it.name == envName }

  /**
   * Same as [getByName]; the files are found by walking the project, not through an index, so
   * there is nothing faster to fall back on while indexing.
   */
  internal fun getByNameFast(contextFile: PsiFile, envName: String): EnvironmentDescriptor? = getByName(contextFile, envName)

  private fun envFiles(contextFile: PsiFile, names: List<String>): List<JsonFile> {
    val project = contextFile.project
    return names.flatMap { name -> FilenameIndex.getFilesByName(project, name, GlobalSearchScope.projectScope(project)).filterIsInstance<JsonFile>() }
  }

  private fun closestFirst(context: VirtualFile, files: List<JsonFile>): List<JsonFile> =
    files.filter { it.virtualFile != null }
      .sortedWith(Comparator.comparing({ distance(context, it.virtualFile!!) }, FILE_DISTANCE_COMPARATOR))

  /** The environment file lies in the folder of [context] or in a folder above it. */
  private fun isAbove(envFile: PsiFile, context: VirtualFile): Boolean {
    val folder = envFile.virtualFile?.parent ?: return false
    return generateSequence(context.parent) { it.parent }.any { it == folder }
  }

  private fun environmentNames(file: PsiFile): List<String> =
    ((file as? JsonFile)?.topLevelValue as? JsonObject)?.propertyList
      ?.filter { it.value is JsonObject }
      ?.map { it.name }
      .orEmpty()

  private fun environmentObject(file: PsiFile, envName: String): JsonObject? =
    ((file as? JsonFile)?.topLevelValue as? JsonObject)?.findProperty(envName)?.value as? JsonObject
}
