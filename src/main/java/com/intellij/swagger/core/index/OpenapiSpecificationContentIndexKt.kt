/*
 * Offers lookups over the content index: each getter reads one file's indexed map and picks a
 * single key, returning an empty list when the key is absent. getIndexedSpecificationType recovers
 * the type from its marker key, and getAllOpenApiIndexedFiles finds files through the PATHS key.
 */
@file:JvmName("OpenapiSpecificationContentIndexKt")

package com.intellij.swagger.core.index

import com.intellij.json.JsonFileType
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.yaml.YAMLFileType

internal const val PATHS = "openapi.paths"
internal const val BASE_PATHS = "openapi.basePaths"
internal const val SCHEMES = "openapi.schemes"
internal const val AUTHORITIES = "openapi.authorities"

val INDEX_ID = ID.create<String, List<ContentWithLocation>>("OpenapiSpecificationContentIndexer")
/**
 * Only YAML and JSON file types are passed to the indexer.
 */
internal val INPUT_FILTER = DefaultFileTypeSpecificInputFilter(
  YAMLFileType.YML,
  JsonFileType.INSTANCE,
)
internal val INDEXER = OpenapiSpecificationContentIndex.SpecificationContentIndexer()
internal val DATA_EXTERNALIZER = OpenapiSpecificationContentIndex.SpecificationDataExternalizer()

private fun getContentsForFile(psiFile: PsiFile): Map<String, List<ContentWithLocation>> {
  // A PSI file with no virtual file yields an empty map, and the index is not queried.
  val file = psiFile.virtualFile ?: return emptyMap()
  return getContentsForFile(file, psiFile.project)
}

private fun getContentsForFile(virtualFile: VirtualFile, project: Project): Map<String, List<ContentWithLocation>> {
  return FileBasedIndex.getInstance().getFileData(INDEX_ID, virtualFile, project)
}

/**
 * url is looked up as a raw key, so it must exactly match the urlString that the indexer stored.
 */
fun getEndpointsForUrl(psiFile: PsiFile, url: String): List<ContentWithLocation> = getContentsForFile(psiFile)[url] ?: emptyList()

fun getUrlsForFile(psiFile: PsiFile): List<ContentWithLocation> = getContentsForFile(psiFile)[PATHS] ?: emptyList()

fun getBasePathsForFile(psiFile: PsiFile): List<ContentWithLocation> = getContentsForFile(psiFile)[BASE_PATHS] ?: emptyList()

fun getSchemesForFile(psiFile: PsiFile): List<ContentWithLocation> = getContentsForFile(psiFile)[SCHEMES] ?: emptyList()

fun getAuthoritiesForFile(psiFile: PsiFile): List<ContentWithLocation> = getContentsForFile(psiFile)[AUTHORITIES] ?: emptyList()

@ApiStatus.Internal
fun getIndexedSpecificationType(virtualFile: VirtualFile, project: Project): SwSpecificationType {
  // While isIndexingRightNow reports true, the index is not queried and UNKNOWN is returned.
  return if (isIndexingRightNow(project)) {
    SwSpecificationType.UNKNOWN
  }
  else {
    try {
      // Enum values are checked in declaration order, and the first one whose toString is a key
      // wins; the marker's empty list is non-null, so it counts as a match. Example: a map holding
      // PATHS and one type name yields that type.
      getContentsForFile(virtualFile, project).let { contents ->
        SwSpecificationType.values().firstOrNull { contents[it.toString()] != null } ?: SwSpecificationType.UNKNOWN
      }
    }
    catch (ex: IndexNotReadyException) {
      // the index is not ready yet
      SwSpecificationType.UNKNOWN
    }
  }
}

fun getAllOpenApiIndexedFiles(searchScope: GlobalSearchScope): Sequence<VirtualFile> {
  return FileBasedIndex.getInstance()
    .getContainingFiles(INDEX_ID, PATHS, searchScope)
    .asSequence()
}
