package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.nullize

/**
 * Sealed, so a when over these five kinds can be exhaustive without an else branch.
 */
sealed class DockerRegistry {

	data class Registry(val name: String, val addresses: DockerRegistryAddress) : DockerRegistry()
	data class RegistryAddress(val address: String, val isDefault: Boolean) : DockerRegistry()

	/**
	 * [Registry] holds 0 or more [Namespace]
	 */
	data class Namespace(val name: String, val registry: Registry) : DockerRegistry() {

		/**
		 * Declared in the body rather than the constructor, so the icon is left out of equals,
		 * hashCode and toString, and copy() does not carry it over. Two namespaces that differ
		 * only in icon compare equal.
		 */
		var icon: DockerImageIcon? = null
	}

	/**
	 * [Namespace] holds 0 or more [Repository]
	 */
	data class Repository(val name: String, val namespace: Namespace) : DockerRegistry()

	/**
	 * [Repository] holds 0 or more [Tag]
	 */
	data class Tag(val name: String, val repository: Repository) : DockerRegistry()

}

/**
 * Return the path to this namespace.
 * e.g: "registry.example.com/namespace"
 */
val DockerRegistry.Namespace.fullPath: String
	get() = this.registry.addresses.registryAddress.address + (this.name.nullize()?.let { "/$it" } ?: "")

/**
 * Return the path to this repository.
 * e.g: "registry.example.com/namespace/repository"
 */
val DockerRegistry.Repository.fullPath: String
	get() = "${this.namespace.fullPath}/${this.name}"

/**
 * Return the path to this tag.
 * e.g: "registry.example.com/namespace/repository/tag"
 */
val DockerRegistry.Tag.fullPath: String
	get() = "${this.repository.fullPath}/${this.name}"
