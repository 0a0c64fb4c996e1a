/*
 * Shared helpers for the Swagger support: null-defaulting extensions, smart-pointer access to PSI,
 * slash-aware URL assembly, chaining of URIBuilder edits, lookup of resources bundled with the
 * plugin and a table-row helper. The functions are independent of one another and keep no state.
 * getEndpointLocation feeds suggestRemoteSpecificationUrl. The URIBuilder extensions return the
 * same builder, so calls can be chained after buildUrlFrom.
 */
package com.intellij.swagger.core

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.swagger.core.hub.SwaggerHubManager
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.ui.TableUtil
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLPsiElement
import java.net.URISyntaxException

fun String?.orDefaultPath(): String = this ?: "/"

internal fun getYamlIndent(property: YAMLPsiElement): String = StringUtil.repeatSymbol(' ', YAMLUtil.getIndentInThisLine(property))

fun PsiElement.createPointer(): SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(this)

/**
 * Yields null when the pointer is null, its element is gone, the element is not a T, or the PSI is
 * no longer valid.
 */
inline fun <reified T> SmartPsiElementPointer<out PsiElement>?.castOrNull(): T? =
    this?.element?.takeIf {
        it is T && it.isValid
    } as? T

/**
 * Concatenates the url segments. When the text built so far ends with "/" and the next segment
 * starts with "/", the leading "/" of the segment is dropped to avoid a double slash.
 *
 * Returns null if the result is empty.
 */
fun buildUrlFromSegments(vararg segments: String): String? {
    val stringBuilder = StringBuilder()

    // Only one leading slash is dropped per segment: ("api/", "/v1") gives "api/v1", but ("api/",
    // "//v1") gives "api//v1".
    segments.forEach { segment ->
        if (stringBuilder.endsWith("/") && segment.startsWith("/")) {
            stringBuilder.append(segment.drop(1))
        } else {
            stringBuilder.append(segment)
        }
    }
    return if (stringBuilder.isEmpty()) {
        null
    } else {
        stringBuilder.toString()
    }
}

/**
 * False for a null element and for an element without source PSI, as well as for invalid PSI.
 */
fun SwModelElement?.isElementValid(): Boolean = this?.sourcePsi?.isValid ?: false

fun getYamlJsonModificationTracker(project: Project): ModificationTracker =
    project.getService(SwaggerLanguagesModificationTracker::class.java)

@JvmName("getProjectYamlJsonModificationTracker")
fun Project.getYamlJsonModificationTracker(): ModificationTracker = getYamlJsonModificationTracker(this)

val Project.yamlJsonModificationTracker: ModificationTracker @JvmName("projectYamlJsonModificationTracker") get() = getYamlJsonModificationTracker(this)

fun String.withLeadingSlash(): String = if (startsWith("/")) this else "/$this"

fun String.withEndingSlash(): String = if (endsWith("://")) this else "$this://"

/**
 * A specification with no source PSI, or one without a virtual file, counts as outside every
 * scope.
 */
fun SwSpecificationFile.isLocatedInScope(scope: GlobalSearchScope): Boolean =
    sourcePsi?.virtualFile?.let { scope.contains(it) } ?: false

/**
 * Both a null list and an empty list are replaced by the given defaults.
 */
fun <T> List<T>?.orDefaultValues(vararg defaultValues: T): List<T> = if (isNullOrEmpty()) {
    defaultValues.asList()
} else {
    this
}

infix fun <T> T?.or(or: T) = this ?: or

fun <T> Sequence<T>?.toListOrEmpty(): List<T> = this?.toList() ?: listOf()

fun getBundledResource(resourceName: String): VirtualFile? {
    // Each lookup step returns null as soon as the plugin id, plugin, class loader or resource
    // cannot be found.
    val id = PluginId.findId("com.intellij.swagger") ?: return null
    val plugin = PluginManagerCore.getPlugin(id) ?: return null
    val pluginClassLoader = plugin.pluginClassLoader ?: return null
    val url = pluginClassLoader.getResource(resourceName) ?: return null
    return VfsUtil.findFileByURL(url)
}

fun suggestRemoteSpecificationUrl(specification: SwSpecificationFile): String? {
    if (!specification.isRemote) {
        return null
    }
    val schemeWithAuthority = specification.authorities?.firstOrNull()?.authorityValue?.value
    // With no authority and no base path the location is empty, which is reported as null.
    return getEndpointLocation(schemeWithAuthority, specification.basePaths).ifEmpty { null }
}

fun buildUrlFrom(url: String?): URIBuilder? = when {
    url.isNullOrBlank() -> null
    else -> try {
        // A URL that parses but has no host, such as "/api/v1", is rejected. A parse failure is
        // logged as a warning and also gives null.
        URIBuilder(url).let { if (it.host == null) null else it }
    } catch (e: URISyntaxException) {
        Logger.getInstance(SwaggerHubManager::class.java).warn("Unable to parse URL: $url")
        null
    }
}

fun URIBuilder.addPathSegment(segment: String): URIBuilder {
    // The segment list is rebuilt with the new segment at the end and assigned back to the
    // builder.
    pathSegments = pathSegments + segment
    return this
}

fun URIBuilder.addQueryParameter(name: String, value: String?): URIBuilder {
    // Apache's setParameter replaces any value already set under the same name rather than adding
    // a second one.
    setParameter(name, value)
    return this
}

internal fun URIBuilder.addParameterIfNotNull(name: String, value: String?): URIBuilder =
    value?.let { addQueryParameter(name, value) } ?: this

internal fun getEndpointLocation(
    authority: String? = null,
    basePaths: List<SwUrl>,
    endpointUrl: String? = null
): String {
    val basePath = basePaths.firstOrNull()?.urlString.orEmpty().removeSuffix("/")
    val endpointLocation = "$basePath${endpointUrl.orEmpty()}"
    return authority?.removeSuffix("/")?.let { "$it$endpointLocation" } ?: endpointLocation
}

internal fun String?.toSystemDependentPath(): String {
    return when (this) {
        // A null path becomes the empty string.
        null -> ""
        else -> FileUtil.toSystemDependentName(this)
    }
}

/**
 * Adds the item as the table's last row, selects it and starts editing its first cell.
 */
fun <T> addItem(table: TableView<T>, model: ListTableModel<T>, item: T) {
    model.addRow(item)
    // The new row's index relies on addRow appending at the end of the model.
    val row = model.rowCount - 1
    table.selectionModel.setSelectionInterval(row, row)
    TableUtil.editCellAt(table, row, 0)
}
