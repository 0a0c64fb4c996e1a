/*
 * Maintains a file-content-based index over YAML and JSON files that maps each string key to a
 * list of reference records. Each record holds a target file URL, the offset of the reference in
 * the indexed file, and a flag for whether the whole target file is referenced. The platform runs
 * the indexer on each matching file and persists each value list through the nested externalizer,
 * whose save and read must agree field by field.
 */
package com.intellij.swagger.core.index

import com.intellij.json.JsonFileType
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.DataInputOutputUtil
import com.intellij.util.io.EnumeratorStringDescriptor
import com.intellij.util.io.KeyDescriptor
import org.jetbrains.yaml.YAMLFileType
import java.io.DataInput
import java.io.DataOutput

internal class SwReferencesIndex : FileBasedIndexExtension<String, List<SwReferenceData>>() {
    override fun getName(): ID<String, List<SwReferenceData>> = SW_REFERENCES_INDEX_ID
    /**
     * The platform reads stored data back with the current externalizer, so this number must rise
     * whenever the saved layout changes to force a rebuild.
     */
    override fun getVersion(): Int = 1
    override fun getKeyDescriptor(): KeyDescriptor<String> = EnumeratorStringDescriptor.INSTANCE
    override fun getInputFilter(): FileBasedIndex.InputFilter = inputFilter
    override fun dependsOnFileContent(): Boolean = true
    override fun getValueExternalizer(): DataExternalizer<List<SwReferenceData>> = dataExternalizer
    override fun getIndexer(): DataIndexer<String, List<SwReferenceData>, FileContent> = indexer

    /**
     * These instances are created once per extension, and the getters above return them on every
     * call.
     */
    private val inputFilter = DefaultFileTypeSpecificInputFilter(YAMLFileType.YML, JsonFileType.INSTANCE)
    private val dataExternalizer = SwReferenceDataExternalizer()
    private val indexer = SwReferenceIndexer()

    internal class SwReferenceDataExternalizer : DataExternalizer<List<SwReferenceData>> {
        // Each record is written as three fields in a fixed order: URL, offset, then the flag as
        // text; read must consume them in exactly this order.
        override fun save(out: DataOutput, value: List<SwReferenceData>) {
            writeListOfObjects(out, value) {
                EnumeratorStringDescriptor.INSTANCE.save(out, it.targetFileUrl)
                DataInputOutputUtil.writeINT(out, it.referenceOffsetInFile)
                // The flag is stored as the string "true" or "false" and restored with toBoolean,
                // so any other stored text would read back as false.
                EnumeratorStringDescriptor.INSTANCE.save(out, it.referencesEntireFile.toString())
            }
        }

        // Kotlin evaluates named arguments in the order written, so the three reads below follow
        // the save order even though they sit inside a constructor call.
        override fun read(dataInput: DataInput): List<SwReferenceData> = readListOfObjects(dataInput) {
            SwReferenceData(
                targetFileUrl = EnumeratorStringDescriptor.INSTANCE.read(dataInput),
                referenceOffsetInFile = DataInputOutputUtil.readINT(dataInput),
                referencesEntireFile = EnumeratorStringDescriptor.INSTANCE.read(dataInput).toBoolean(),
            )
        }
    }
}
