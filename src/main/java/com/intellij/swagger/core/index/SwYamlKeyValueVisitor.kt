/*
 * Walks a YAML tree and, for each key-value that has a value and whose key text passes
 * hasReferenceMarker, parses that value into reference data in the shared map.
 */
package com.intellij.swagger.core.index

import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor

internal class SwYamlKeyValueVisitor(
    private val referencesStorage: MutableMap<String, MutableList<SwReferenceData>>,
) : YamlRecursivePsiElementVisitor() {
    override fun visitKeyValue(keyValue: YAMLKeyValue) {
        keyValue.value?.also { valueNode ->
            val keyText = keyValue.keyText
            if (keyText.hasReferenceMarker()) {
                valueNode.parseAndStoreReferenceData(referencesStorage)
            }
        }
        // Without this call the walk would stop here and skip nested mappings and sequences.
        super.visitKeyValue(keyValue)
    }
}
