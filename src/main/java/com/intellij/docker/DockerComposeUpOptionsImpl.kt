/*
 * Holds mutable settings for a compose up run behind the DockerComposeUpOptions interface; as a
 * data class, equals, hashCode and copy compare or carry over every constructor property.
 */
package com.intellij.docker

/**
 * Every property has a default, so no argument is required: isUpDetach starts true, other flags
 * false, strings empty, and each instance gets its own empty map or list, though copy shares those
 * references.
 */
data class DockerComposeUpOptionsImpl(

  override var isBuildOnly: Boolean = false,
  override var isBuildKitEnabledForCompose: Boolean = false,
  override var isKeepExistingContainer: Boolean = false,
  override var isUpNoDeps: Boolean = false,
  override var isUpDetach: Boolean = true,
  override var isUpRemoveOrphans: Boolean = false,
  override var isUpNoStart: Boolean = false,
  override var isUpNoBuild: Boolean = false,
  override var isUpForceRecreate: Boolean = false,
  override var isUpAttachDependencies: Boolean = false,
  override var isUpRenewAnonVolumes: Boolean = false,
  override var isUpAbortOnContainerExit: Boolean = false,
  override var upExitCodeFromService: String = "",
  override var composeProjectName: String = "",
  override var isUpNoRecreate: Boolean = false,
  override var isUpAlwaysRecreate: Boolean = false,
  override var upTimeout: String = "",
  override var upScaledServices: Map<String, Int> = LinkedHashMap(),
  override var isEnableCompatibilityMode: Boolean = false,
  override var profiles: List<String> = ArrayList(),
  override var secondarySourceFiles: List<String> = ArrayList(),
  override var services: List<String> = ArrayList()
) : DockerComposeUpOptions
