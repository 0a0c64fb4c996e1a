package com.intellij.swagger.core.model.api

import com.intellij.swagger.core.model.specification.SwPathsProvider

/**
 * A key that only groups other elements (paths, components, definitions, responses ...).
 */
interface SwSyntheticContainer : SwMetaHolder {
    val containerName: String
}

private fun SwSyntheticContainer.isNamed(name: (SwPathsProvider) -> String): Boolean =
    pathsProvider?.let { containerName == name(it) } ?: false

fun isPathsContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::PATHS)

fun isComponentsContainer(container: SwSyntheticContainer): Boolean = container.isNamed(SwPathsProvider::COMPONENTS)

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
