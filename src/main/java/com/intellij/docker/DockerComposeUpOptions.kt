/*
 * Settings for bringing compose services up: build-only and BuildKit flags, recreate and
 * dependency flags, detach, exit code and timeout values, scaled service counts, profiles, extra
 * compose files and the services to start.
 */
package com.intellij.docker

interface DockerComposeUpOptions {
  var isBuildOnly: Boolean
  var isBuildKitEnabledForCompose: Boolean
  var isKeepExistingContainer: Boolean
  var isUpNoDeps: Boolean
  var isUpDetach: Boolean
  var isUpRemoveOrphans: Boolean
  var isUpNoStart: Boolean
  var isUpNoBuild: Boolean
  var isUpForceRecreate: Boolean
  var isUpAttachDependencies: Boolean
  var isUpRenewAnonVolumes: Boolean
  var isUpAbortOnContainerExit: Boolean
  var upExitCodeFromService: String
  var composeProjectName: String
  var isUpNoRecreate: Boolean
  var isUpAlwaysRecreate: Boolean
  var upTimeout: String
  var upScaledServices: Map<String, Int>
  var isEnableCompatibilityMode: Boolean
  var profiles: List<String>
  var secondarySourceFiles: List<String>
  var services: List<String>
}
