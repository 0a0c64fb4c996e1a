/*
 * Helpers for environment lookup: a shared empty search result for null, a project-wide JSON
 * modification tracker, and a folder-distance measure between two files with a comparator that
 * orders by depth first.
 */
@file:JvmName("HttpClientEnvironmentsProviderKt")

package com.intellij.httpClient.http.request.environment

import com.intellij.json.JsonLanguage
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.containers.FList
import java.util.Comparator
import kotlin.math.abs

/**
 * Every orEmpty call on null returns this one instance.
 */
private val EMPTY = HttpClientEnvironmentsProvider.EnvironmentsSearchResult(emptyList(), emptyList())

private const val ENV_GIST_KEY = "http.client.environment.files.gist.key"

private const val GIST_VERSION: Int = 2

internal fun HttpClientEnvironmentsProvider.EnvironmentsSearchResult?.orEmpty(): HttpClientEnvironmentsProvider.EnvironmentsSearchResult =
  this ?: EMPTY

internal val FILE_DISTANCE_COMPARATOR: Comparator<FileDistance> = Comparator.comparingInt<FileDistance> { it.depthDistance }
  .thenComparingInt { it.sameFolderDistance }
  .thenComparingInt { it.upDistance }
  .thenComparingInt { it.downDistance }

// Strips the common ancestors of both files; what remains are the paths below the closest shared folder.
internal fun distance(file: VirtualFile, other: VirtualFile): FileDistance {
  // Folding with prepend puts the root first, so /a/b/f.json gives [root, a, b].
  var filePath = generateSequence(file.parent) { it.parent }
    .fold(FList.emptyList<VirtualFile>()) { acc, e -> acc.prepend(e) }

  var otherPath = generateSequence(other.parent) { it.parent }
    .fold(FList.emptyList<VirtualFile>()) { acc, e -> acc.prepend(e) }

  // Drops shared ancestors, so /a/b/x and /a/c/y shrink to [b] and [c].
  while (!filePath.isEmpty() && !otherPath.isEmpty() && filePath.head == otherPath.head) {
    filePath = filePath.tail
    otherPath = otherPath.tail
  }

  // The gap is 0 when either file sits directly in the shared folder.
  val distanceInSameFolder = if (filePath.isEmpty() || otherPath.isEmpty()) 0 else {
    val filePathHead = filePath.head
    val otherPathHead = otherPath.head
    val parent = filePathHead.parent
    if (parent == null || parent != otherPathHead.parent)
      0
    else {
      // Sorting makes binarySearchBy valid, and indices 1 and 4 give a gap of 3.
      val sortedChildren = parent.children.sortedBy { it.name }

      val fileIndex = sortedChildren.binarySearchBy(filePathHead.name) { it.name }
      val otherIndex = sortedChildren.binarySearchBy(otherPathHead.name) { it.name }

      abs(fileIndex - otherIndex)
    }
  }


  // The first value counts the folders left on both paths, 1 + 1 = 2 for the example above.
  return FileDistance(filePath.size + otherPath.size, distanceInSameFolder, filePath.size, otherPath.size)
}

/**
 * This tracker changes on any JSON PSI change in the project, not just this file.
 */
internal fun PsiFile.jsonModificationTracker(): ModificationTracker =
  PsiModificationTracker.getInstance(project).forLanguage(JsonLanguage.INSTANCE)
