package com.intellij.swagger.core.index

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.util.indexing.FileContent
import com.intellij.util.io.DataInputOutputUtil
import java.io.DataInput
import java.io.DataOutput

private val INDEXED_VIRTUAL_FILE_KEY = Key.create<VirtualFile>("swagger.indexed.virtual.file")

/**
 * While a file is indexed its PSI may have no virtual file; the indexer puts it here for the time
 * of the parse (null clears it).
 */
internal fun PsiFile.storeVirtualFileInUserData(virtualFile: VirtualFile?) {
  putUserData(INDEXED_VIRTUAL_FILE_KEY, virtualFile)
}

internal fun getVirtualFileFromUserData(psiFile: PsiFile): VirtualFile? = psiFile.getUserData(INDEXED_VIRTUAL_FILE_KEY)

/**
 * The full (not index-based) model of the file being indexed, or null if it is no specification.
 */
internal fun getSpecificationFileFor(inputData: FileContent): SwSpecificationFile? =
  SwaggerFileHelper.createSpecificationFile(inputData.psiFile, inputData.file, inputData.project, isLight = false)

fun isIndexingRightNow(project: Project): Boolean = DumbService.isDumb(project)

@JvmName("isProjectIndexingRightNow")
fun Project.isIndexingRightNow(): Boolean = isIndexingRightNow(this)

/**
 * The list size first, then each item as [writeItem] writes it.
 */
internal fun <T> DataOutput.writeListOfObjects(items: Collection<T>, writeItem: (T) -> Unit) {
  DataInputOutputUtil.writeINT(this, items.size)
  items.forEach(writeItem)
}

@JvmName("writeListOfObjectsTo")
internal fun <T> writeListOfObjects(out: DataOutput, items: Collection<T>, writeItem: (T) -> Unit) = out.writeListOfObjects(items, writeItem)

internal fun <T> DataInput.readListOfObjects(readItem: () -> T): List<T> {
  val size = DataInputOutputUtil.readINT(this)
  return List(size) { readItem() }
}

@JvmName("readListOfObjectsFrom")
internal fun <T> readListOfObjects(dataInput: DataInput, readItem: () -> T): List<T> = dataInput.readListOfObjects(readItem)
