/*
 * Serves as the base for readers that build a typed configuration from one environment's JSON
 * object. Subclasses implement extractConfiguration and read properties through the get operator.
 * Each read gives a partial result: success holding the value, success holding null when the
 * property is absent, or an error. An error carries a message that starts with a path:line:column
 * prefix when the file's path and document are known.
 */
package com.intellij.httpClient.http.request.environment.json

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlin.reflect.safeCast
import org.jetbrains.annotations.Nls

abstract class EnvironmentJsonObjectDataExtractor<T : Any>(
    protected val envJson: JsonObject,
    val isScratch: Boolean
) {

    /**
     * Both may be null, for example for a file with no document or virtual file; then error
     * messages get no position prefix.
     */
    protected val document: Document? = envJson.containingFile.viewProvider.document
    protected val filePath: String? = envJson.containingFile.virtualFile?.presentableUrl

    /**
     * The name is the key of the property whose value is this object; an object not held by a
     * property gets the fallback text.
     */
    val envName: String = (envJson.parent as? JsonProperty)?.name ?: "Unknown environment"

    /**
     * Callers must hold a read lock; null means no configuration could be built.
     */
    @RequiresReadLock
    abstract fun extractConfiguration(): T?

    @JvmName("getProperty")
    protected fun <T : JsonValue> get(obj: JsonObject, property: ConfigurationProperty<T>): PartialResult.ConcreteResult<T?, ErrorMessage> = obj[property]

    /**
     * Value types are tried in order and the first class that casts wins. If none match, the error
     * points at the whole property, which is value.parent, rather than at the value.
     */
    protected operator fun <T : JsonValue> JsonObject.get(property: ConfigurationProperty<T>): PartialResult.ConcreteResult<T?, ErrorMessage> {
        val value = findProperty(property.propertyName)?.value ?: return nullSuccess()
        val sourceValue = property.valueTypes.asSequence()
            .mapNotNull { it.safeCast(value) }
            .firstOrNull()
            ?: return PartialResult.Error(ErrorMessage(property.errorDescription, value.parent))
        return PartialResult.Success(sourceValue)
    }

    @NlsSafe
    protected fun getPositionPrefix(element: PsiElement): String {
        if (filePath == null || document == null) return ""
        val line = document.getLineNumber(element.startOffset)
        // Line and column become 1-based below. For example, offset 25 on line index 2, which
        // starts at 20, gives "path:3:6".
        val column = element.startOffset - document.getLineStartOffset(line)
        val location = filePath + ":" + (line + 1) + ":" + (column + 1)
        return location + "\n"
    }

    /**
     * Inner, so each message uses its extractor's file and document; the prefix is computed on
     * each getMessage call from the document as it is at that point.
     */
    inner class ErrorMessage(
        @Nls private val description: String,
        val element: PsiElement
    ) {
        @Nls
        fun getMessage(): String {
            return getPositionPrefix(element) + description
        }
    }
}
