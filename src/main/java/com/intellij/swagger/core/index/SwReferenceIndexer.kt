package com.intellij.swagger.core.index

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiRecursiveElementVisitor
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLValue
import java.nio.file.Path

val SW_REFERENCES_INDEX_ID: ID<String, List<SwReferenceData>> = ID.create("SwReferencesIndex")

private const val REFERENCE_MARKER = "\$ref"

internal fun String.hasReferenceMarker(): Boolean = this == REFERENCE_MARKER

/**
 * Keys the `$ref`s of a file by the URL of the file they point to; references inside the same
 * file (`#/...`) and to remote URLs are left out.
 */
internal class SwReferenceIndexer : DataIndexer<String, List<SwReferenceData>, FileContent> {
  override fun map(inputData: FileContent): Map<String, List<SwReferenceData>> {
    val referencesStorage = mutableMapOf<String, MutableList<SwReferenceData>>()
    when (val psiFile = inputData.psiFile) {
      is YAMLFile -> psiFile.accept(SwYamlKeyValueVisitor(referencesStorage))
      is JsonFile -> psiFile.accept(object : PsiRecursiveElementVisitor() {
        override fun visitElement(element: PsiElement) {
          if (element is JsonProperty && element.name.hasReferenceMarker()) {
            (element.value as? JsonStringLiteral)?.parseAndStoreReferenceData(referencesStorage)
          }
          super.visitElement(element)
        }
      })
    }
    return referencesStorage
  }
}

/**
 * Reads the reference text of this value ("other.yaml", "./other.yaml#/components/schemas/Pet")
 * and stores it under the referenced file's URL, resolved against the file the value stands in.
 */
internal fun PsiElement.parseAndStoreReferenceData(referencesStorage: MutableMap<String, MutableList<SwReferenceData>>) {
  val referenceText = when (this) {
    is YAMLValue -> text
    is JsonStringLiteral -> value
    else -> return
  }.trim().removeSurrounding("\"").removeSurrounding("'")
  val filePart = referenceText.substringBefore('#')
  if (filePart.isEmpty() || filePart.contains("://")) return
  val sourceFile = containingFile?.virtualFile ?: containingFile?.let { getVirtualFileFromUserData(it) } ?: return
  val targetFileUrl = sourceFile.parent?.let { VfsUtilCore.pathToUrl(Path.of(it.path, filePart).normalize().toString()) } ?: return
  referencesStorage.getOrPut(targetFileUrl) { mutableListOf() }
    .add(SwReferenceData(targetFileUrl, textOffset, !referenceText.contains('#')))
}

/**
 * The files in [searchScope] with a `$ref` to this file, each with its reference.
 */
internal fun PsiFile.findReferencesToCurrentFile(searchScope: GlobalSearchScope): List<SwReferenceDataWithSource> {
  val targetUrl = virtualFile?.url ?: return emptyList()
  val result = mutableListOf<SwReferenceDataWithSource>()
  FileBasedIndex.getInstance().processValues(SW_REFERENCES_INDEX_ID, targetUrl, null, { file: VirtualFile, references ->
    PsiManager.getInstance(project).findFile(file)?.let { sourcePsiFile ->
      references.forEach { result.add(SwReferenceDataWithSource(sourcePsiFile, it)) }
    }
    true
  }, searchScope)
  return result
}
