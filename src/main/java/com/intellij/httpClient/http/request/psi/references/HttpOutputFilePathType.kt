/*
 * Sorts the output-file path of a request (the text after `>`) into one of three kinds and builds
 * file references for it, so that segments resolve to files and folders and get completion.
 * getTypeFromPsi looks at the path's direct children to pick the kind. Exact covers a path that
 * starts with a plain path part. Prefixed covers a path that starts with a projectRoot or
 * historyFolder variable followed by a path part. Variable covers every other shape and yields no
 * references. Both reference-producing kinds wrap each FileReference in
 * FilteredVariantsFileReference, which hides the default cookie file from completion and rewrites
 * the lookup text.
 */
package com.intellij.httpClient.http.request.psi.references

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage
import com.intellij.httpClient.http.request.environment.reference.FileReferenceWithFolderAndParentFolderVariants
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.impl.HttpRequestPsiImplUtil
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ManagingFS
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import com.intellij.psi.util.siblings
import com.intellij.util.ArrayUtil
import com.intellij.util.containers.addIfNotNull
import com.intellij.util.containers.toArray
import java.io.File

internal sealed interface HttpOutputFilePathType {
  fun provideReferences(): List<PsiReference>

  /**
   * represents `POST http://localhost:1123/portest > dat`
   */
  class Exact(private val element: HttpOutputFilePath) : HttpOutputFilePathType {
    override fun provideReferences(): List<PsiReference> {
      // getTypeFromPsi only builds Exact when the first child is a path part, so reaching error
      // means that precondition was broken.
      val firstChild = element.firstChild?.takeIf { HttpRequestPsiImplUtil.isOfType(it, HttpRequestElementTypes.OUTPUT_FILE_PATH_PART) }?.text
                       ?: error("First element should be ${HttpRequestElementTypes.OUTPUT_FILE_PATH_PART}")

      val referenceSet = object : FileReferenceSet(
        /* str = */ firstChild, // first element
        /* element = */ element,
        /* startInElement = */ 0,
        /* provider = */ null,
        /* caseSensitive = */ true,
        /* endingSlashNotAllowed = */ false,
        /* typeMap = */ null,
      ) {
        override fun createFileReference(range: TextRange?, index: Int, text: String?): FileReference? {
          return super.createFileReference(range, index, text)?.let { FilteredVariantsFileReference(it) }
        }

        // Absolute paths resolve against every local root plus the "/" root of the containing
        // file's file system. Relative paths use the default contexts.
        override fun computeDefaultContexts(): Collection<PsiFileSystemItem> {
          val file = containingFile
          if (file != null && isAbsolutePathReference) {
            val roots = ArrayList<VirtualFile>()
            roots.addAll(ManagingFS.getInstance().localRoots)
            // addIfNotNull skips the root when findFileByPath finds nothing.
            roots.addIfNotNull(file.virtualFile.fileSystem.findFileByPath("/"))
            return toFileSystemItems(roots)
          }
          return super.computeDefaultContexts()
        }
      }

      return referenceSet.allReferences.asList()
    }
  }

  class Prefixed(private val prefix: HttpDynamicVariable, private val element: PsiElement) : HttpOutputFilePathType {
    override fun provideReferences(): List<PsiReference> {
      val userDefinedVariableResolver = HttpRequestVariableSubstitutor.getDefault(element.containingFile)
      val root = userDefinedVariableResolver.getValue(prefix)
      // The variable's substituted value is used as a local directory path. If no file exists
      // there, the path gets no references at all.
      val file: VirtualFile = LocalFileSystem.getInstance().findFileByPath(root) ?: return emptyList()
      // The second child is the path text that follows the variable.
      val pathText = element.childrenAsSequence().elementAtOrNull(1)?.text
                     ?: error("Second element of path should exists")

      // Passing prefix.textLength as the start makes the reference ranges begin after the variable
      // text. For example, if the prefix text is 15 characters long, the first segment's range
      // starts at offset 15 in element.
      val referenceSet = object : FileReferenceSet(
        /* str = */ pathText,
        /* element = */ element,
        /* startInElement = */ prefix.textLength,
        /* provider = */ null,
        /* caseSensitive = */ true,
        /* endingSlashNotAllowed = */ false,
        /* typeMap = */ null
      ) {
        override fun computeDefaultContexts(): Collection<PsiFileSystemItem> {
          return toFileSystemItems(file)
        }

        override fun createFileReference(range: TextRange?, index: Int, text: String?): FileReference? {
          // withPrefix is true when the path text does not begin with the separator. In that case
          // completion items for the first segment get a leading separator so they join onto the
          // variable's value.
          return super.createFileReference(range, index, text)?.let { FilteredVariantsFileReference(it, !pathText.startsWith(File.separator)) }
        }
      }

      return referenceSet.allReferences.asList()
    }
  }

  /**
   * Used for any path shape not matched by Exact or Prefixed, such as one starting with another
   * variable.
   */
  private object Variable : HttpOutputFilePathType {
    override fun provideReferences(): List<PsiReference> {
      return emptyList()
    }
  }

  /**
   * Passes File.separator, and the inverse of withPrefix, to the folder-variant base reference.
   */
  open class FilteredVariantsFileReference(
    original: FileReference, private val withPrefix: Boolean = false,
  ) : FileReferenceWithFolderAndParentFolderVariants(original, File.separator, !withPrefix) {
    override fun getVariants(): Array<Any> {
      return super.getVariants()
        .filter {
          if (it is LookupElement) {
            val item = it.psiElement as? PsiFileSystemItem ?: return@filter true
            // A file-system item is dropped when its NIO path equals the project's default cookie
            // file path. Lookups without a file-system item, and variants that are not lookups,
            // are kept.
            return@filter item.virtualFile.fileSystem.getNioPath(item.virtualFile) != HttpRequestCookiesStorage.getDefaultCookieFilePath(element.project)
          }
          else {
            return@filter true
          }
        }
        .mapNotNull {
          // With a "/" separator, a directory named out at index 0 with withPrefix set becomes
          // "/out/". At other indexes no leading separator is added.
          val separator = if (index == 0 && withPrefix) File.separator else ""
          val item =
            ((it as? LookupElement)?.getObject() ?: it) as? PsiFileSystemItem
          if (item == null) {
            null
          }
          else if (it is LookupElement && isCurrentOrParentFolderLink(it)) {
            FileInfoManager.getFileLookupItem(item, separator + it.getLookupString(), item.getIcon(0))
          }
          else {
            // Directories get a trailing separator, so a file a.json stays "a.json" while a folder
            // data becomes "data/".
            val suffix = if (item.isDirectory) File.separator else ""
            val itemText = separator + item.name + suffix
            FileInfoManager.getFileLookupItem(item, itemText, item.getIcon(0))
          }
        }
        .toArray(ArrayUtil.EMPTY_OBJECT_ARRAY)
    }
  }

  companion object {
    private const val PROJECT_ROOT_VAR = "projectRoot"
    private const val HISTORY_FOLDER_VAR = "historyFolder"

    @JvmStatic
    fun getTypeFromPsi(path: HttpOutputFilePath): HttpOutputFilePathType {
      val pathParts = path.childrenAsSequence()
      return when {
        // The plain path-part check comes first. A path led by a matching variable without a path
        // part as its second child falls through to Variable.
        pathParts.firstOrNull()?.takeIf { HttpRequestPsiImplUtil.isOfType(it, HttpRequestElementTypes.OUTPUT_FILE_PATH_PART) } != null -> Exact(path)
        pathParts.firstOrNull()?.takeIf { it is HttpDynamicVariable && (it.name == PROJECT_ROOT_VAR || it.name == HISTORY_FOLDER_VAR) } != null &&
        HttpRequestPsiImplUtil.isOfType(pathParts.elementAtOrNull(1), HttpRequestElementTypes.OUTPUT_FILE_PATH_PART) -> Prefixed(pathParts.first() as HttpDynamicVariable, path)
        else -> Variable
      }
    }

    // Direct children of the element, starting from the first one
    private fun PsiElement.childrenAsSequence(): Sequence<PsiElement> {
      // withSelf includes the first child itself. An element with no children yields an empty
      // sequence, which sends getTypeFromPsi to Variable.
      return firstChild?.siblings(forward = true, withSelf = true) ?: emptySequence()
    }
  }
}
