/*
 * Builds a per-file index of a specification model: for each YAML or JSON file the indexer turns
 * the model into string keys mapped to lists of values with text offsets, and the externalizer
 * stores those lists. Fixed keys hold base paths, schemes, paths and authorities. One key named
 * after the specification type holds an empty list as a marker. Each URL string is also its own
 * key, listing that URL's HTTP methods.
 */
package com.intellij.swagger.core.index

import com.intellij.psi.PsiElement
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.DataInputOutputUtil
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import java.io.DataInput
import java.io.DataOutput

class OpenapiSpecificationContentIndex : FileBasedIndexExtension<String, List<ContentWithLocation>>() {
  override fun getIndexer(): DataIndexer<String, List<ContentWithLocation>, FileContent> = INDEXER

  override fun getName() = INDEX_ID

  override fun getVersion(): Int = 12 // Change version each time body of map fun in SpecificationContentIndexer is changed

  /**
   * Returning true makes the platform hand over file content, which map needs in order to reach
   * psiFile.
   */
  override fun dependsOnFileContent(): Boolean = true

  override fun getInputFilter(): FileBasedIndex.InputFilter = INPUT_FILTER

  override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE

  override fun getValueExternalizer(): DataExternalizer<List<ContentWithLocation>> = DATA_EXTERNALIZER

  class SpecificationContentIndexer : DataIndexer<String, List<ContentWithLocation>, FileContent> {
    override fun map(inputData: FileContent): Map<String, List<ContentWithLocation>> {
      // The indexed file is put in the PSI file's user data before the model is built, and it is
      // reset to null in the also block once the map is complete.
      inputData.psiFile.storeVirtualFileInUserData(inputData.file)
      val psiBasedModel = getSpecificationFileFor(inputData) ?: return emptyMap()

      val basePaths = psiBasedModel.basePaths
        .mapNotNull { createLocationAnchor(it.sourcePsi, it.urlValue.value) }
      val schemes = psiBasedModel.schemes
        .mapNotNull { createLocationAnchor(it.sourcePsi, it.schemaValue.value) }
      val paths = psiBasedModel.urls
        .mapNotNull { createLocationAnchor(it.sourcePsi, it.urlValue.value) }
      val authorities = psiBasedModel.authorities
        .mapNotNull { createLocationAnchor(it.sourcePsi, it.authorityValue.value) }

      // The type's toString becomes a key with an empty list, so a lookup gets a non-null value
      // for it; getIndexedSpecificationType depends on that.
      val specificationType = psiBasedModel.specificationType.toString()
      // With duplicate URL strings, associate keeps the last one. Example: "/pets" with GET and
      // POST maps "/pets" to two entries, each holding a method and its offset.
      val operationsMap = psiBasedModel.urls.associate { url ->
        url.urlString to url.supportedOperations.mapNotNull { operation ->
          createLocationAnchor(operation.sourcePsi, operation.httpMethod.value)
        }
      }

      return buildMap {
        put(BASE_PATHS, basePaths)
        put(SCHEMES, schemes)
        put(PATHS, paths)
        put(AUTHORITIES, authorities)
        put(specificationType, emptyList())
        putAll(operationsMap)
      }.also { inputData.psiFile.storeVirtualFileInUserData(null) }
    }

    private fun createLocationAnchor(navigationElement: PsiElement?, stringValue: String?): ContentWithLocation? {
      // An entry is dropped when it has no source element, while a null string is kept; the offset
      // is the element's textOffset.
      return if (navigationElement == null) null else ContentWithLocation(stringValue, navigationElement.textOffset)
    }
  }

  class SpecificationDataExternalizer : DataExternalizer<List<ContentWithLocation>> {
    override fun save(dataOutput: DataOutput, value: List<ContentWithLocation>) {
      // read must take the fields back in this same order: the string first, then the int.
      dataOutput.writeListOfObjects(value) {
        EnumeratorStringDescriptor.INSTANCE.save(dataOutput, it.stringValue)
        DataInputOutputUtil.writeINT(dataOutput, it.offset)
      }
    }

    override fun read(dataInput: DataInput): List<ContentWithLocation> {
      return dataInput.readListOfObjects {
        val stringValue = EnumeratorStringDescriptor.INSTANCE.read(dataInput)
        val offset = DataInputOutputUtil.readINT(dataInput)
        ContentWithLocation(stringValue, offset)
      }
    }
  }
}
