/*
 * Tells which grouping key a synthetic container is by comparing its name with the key name that
 * the container's own SwPathsProvider gives for that kind. Because of this, one check works for
 * Swagger 2, OpenAPI 3 and AsyncAPI. Each top-level function delegates to the private isNamed, and
 * each extension property delegates to the function of the same name. A container without a paths
 * provider matches no kind.
 */
package com.intellij.swagger.core.model.api

import com.intellij.swagger.core.model.specification.SwPathsProvider

/**
 * A key that only groups other elements (paths, components, definitions, responses ...).
 */
interface SwSyntheticContainer : SwMetaHolder {
    /**
     * The key text of the container, compared exactly with the provider's key names.
     */
    val containerName: String
}

/**
 * Takes a property reference of SwPathsProvider, not a string, so the key name comes from this
 * container's provider. For example, a container named "channels" matches PATHS under
 * Asyncapi2PathsProvider but not under Swagger2PathsProvider, whose PATHS is "paths". A null
 * provider gives false.
 */
private fun SwSyntheticContainer.isNamed(name: (SwPathsProvider) -> String): Boolean =
    pathsProvider?.let { containerName == name(it) } ?: false

/**
 * True for the key that holds the paths, or the channels in AsyncAPI.
 */
fun isPathsContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::PATHS)

fun isComponentsContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::COMPONENTS)

/**
 * Matches "definitions" in Swagger 2 but "schemas" in OpenAPI 3 and AsyncAPI.
 */
fun isDefinitionsContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::OBJECT_DEFINITIONS)

fun isParametersContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::PARAMETERS)

fun isResponsesContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::RESPONSES)

fun isRequestBodiesContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::REQUEST_BODIES)

fun isCallBacksContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::CALLBACKS)

fun isExamplesContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::EXAMPLES)

fun isHeadersContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::HEADERS)

fun isLinksContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::LINKS)

fun isSecuritySchemesContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::SECURITY_SCHEMES)

fun isServersContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::SERVERS)

// The same checks as properties of the container, as the structure view reads them.

val SwSyntheticContainer.isPathsContainer: Boolean @JvmName("isPathsContainerProperty") get() = isPathsContainer(this)

val SwSyntheticContainer.isComponentsContainer: Boolean @JvmName("isComponentsContainerProperty") get() = isComponentsContainer(this)

val SwSyntheticContainer.isDefinitionsContainer: Boolean @JvmName("isDefinitionsContainerProperty") get() = isDefinitionsContainer(this)

val SwSyntheticContainer.isParametersContainer: Boolean @JvmName("isParametersContainerProperty") get() = isParametersContainer(this)

val SwSyntheticContainer.isResponsesContainer: Boolean @JvmName("isResponsesContainerProperty") get() = isResponsesContainer(this)

val SwSyntheticContainer.isRequestBodiesContainer: Boolean @JvmName("isRequestBodiesContainerProperty") get() = isRequestBodiesContainer(this)

val SwSyntheticContainer.isCallBacksContainer: Boolean @JvmName("isCallBacksContainerProperty") get() = isCallBacksContainer(this)

val SwSyntheticContainer.isExamplesContainer: Boolean @JvmName("isExamplesContainerProperty") get() = isExamplesContainer(this)

val SwSyntheticContainer.isHeadersContainer: Boolean @JvmName("isHeadersContainerProperty") get() = isHeadersContainer(this)

val SwSyntheticContainer.isLinksContainer: Boolean @JvmName("isLinksContainerProperty") get() = isLinksContainer(this)

val SwSyntheticContainer.isSecuritySchemesContainer: Boolean @JvmName("isSecuritySchemesContainerProperty") get() = isSecuritySchemesContainer(this)
