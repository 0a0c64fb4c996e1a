/*
 * Keeps the application's registry configurations in one list guarded by its own monitor: each
 * read, add, remove and load synchronizes on it, and readers get a copy made under the lock, so
 * iterating never races with a change. The platform saves through getState and restores through
 * loadState, which replaces the whole list.
 */
package com.intellij.docker.registry

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

/**
 * The configured Docker registries of the application, saved in docker-registry.xml (passwords stay in the password
 * safe).
 */
@Service(Service.Level.APP)
@State(name = "DockerRegistry", storages = [Storage("docker-registry.xml", roamingType = RoamingType.DISABLED)])
class DockerRegistryManager : PersistentStateComponent<DockerRegistryManager.RegistriesState> {
  private val myRegistries = ArrayList<DockerRegistryConfiguration>()

  val registries: List<DockerRegistryConfiguration>
    get() = synchronized(myRegistries) { ArrayList(myRegistries) }

  fun addRegistry(registry: DockerRegistryConfiguration) {
    synchronized(myRegistries) { myRegistries.add(registry) }
  }

  /**
   * DockerRegistryConfiguration defines no equals, so this removes only that very instance.
   */
  fun removeRegistry(registry: DockerRegistryConfiguration) {
    synchronized(myRegistries) { myRegistries.remove(registry) }
  }

  /**
   * Wraps a fresh copy, so later adds and removes do not alter the saved state.
   */
  override fun getState(): RegistriesState = RegistriesState().also { it.registries = registries }

  override fun loadState(state: RegistriesState) {
    synchronized(myRegistries) {
      myRegistries.clear()
      myRegistries.addAll(state.registries)
    }
  }

  class RegistriesState {
    var registries: List<DockerRegistryConfiguration> = ArrayList()
  }

  companion object {
    private const val DEFAULT_REGISTRY_NAME = "Docker Registry"

    @JvmStatic
    fun getInstance(): DockerRegistryManager = service()

    /**
     * "Docker Registry", or the first of "Docker Registry (2)", "(3)", ... that no configured registry has.
     */
    @JvmStatic
    fun generateUniqueRegistryName(): String {
      val names = getInstance().registries.map { it.name }.toSet()
      if (DEFAULT_REGISTRY_NAME !in names) return DEFAULT_REGISTRY_NAME
      // Example: with Docker Registry and Docker Registry (2) taken, the result is Docker Registry
      // (3); the sequence has no end, so a free name is always found.
      return generateSequence(2) { it + 1 }.map { "$DEFAULT_REGISTRY_NAME ($it)" }.first { it !in names }
    }
  }
}
