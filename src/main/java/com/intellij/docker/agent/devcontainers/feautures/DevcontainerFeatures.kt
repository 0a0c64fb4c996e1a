/*
 * Prepares devcontainer features for a build: each feature in the model is downloaded and
 * extracted into a working directory, and its devcontainer-feature.json is loaded and merged with
 * the options the feature already carries. The resulting configs are folded into the model: env,
 * init, privileged, capabilities, security options, mounts and entrypoints. The features are then
 * reordered by resolving their dependencies, and overrideFeatureInstallOrder is taken into
 * account. The Docker-facing overloads run this first, then have a DevcontainerFeatureBuilder
 * prepare a temporary dockerfile, and return the adjusted model with the builder's cleanup for the
 * caller to run afterwards.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeature.FeatureConfig
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.settings.DockerMount
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlin.io.path.pathString

/**
 * A missing file is reported through the proxy and yields null; a malformed file is not caught
 * here, so the Jackson exception reaches the caller.
 */
private fun loadConfig(configPath: Path, proxy: DevcontainerDataExchangeProxy): DevcontainerFeature.FeatureConfig? {
  if (!Files.exists(configPath)) {
    proxy.error(DockerAgentBundle.message("devcontainer.features.file.not.found", configPath))
    return null
  }

  val content = Files.readString(configPath)
  return jsonMapper.readValue(content, object : TypeReference<DevcontainerFeature.FeatureConfig>() {})
}

private suspend fun DevcontainerFeature.downloadAndExtract(workingDir: Path, proxy: DevcontainerDataExchangeProxy): FeatureExtractResult? {
  // Step 1: Downloading and extracting the feature
  val downloader = DevcontainerFeatureDownloader.create(workingDir, this, proxy)
  // If the downloader gives null, the whole result is null and no config is read.
  val path = downloader.downloadAndExtract() ?: return null

  // Step 2: Loading the config
  val cachePath = path.pathString
  // The config is looked up directly at the root of the extracted directory.
  val configPath = Path.of(cachePath, "devcontainer-feature.json")
  val config = loadConfig(configPath, proxy) ?: return null

  return FeatureExtractResult(cachePath, config)
}

/**
 * Downloads and extracts features to the specified working dir/cache.
 * Returns the updated [DevcontainerJsonModel] or null if no features found.
 */
suspend fun DevcontainerJsonModel.setupFeatures(workingDir: Path,
                                                proxy: DevcontainerDataExchangeProxy): DevcontainerJsonModel? {
  // Null means there is nothing to set up, both when featureSet is absent and when its list is
  // empty.
  val featureSet = featureSet ?: return null

  if (featureSet.features.isEmpty()) {
    return null // empty features list
  }

  proxy.message(DockerAgentBundle.message("devcontainer.features.setting.up"))

  // Step 1: Downloading and extracting all features and updating configs to be fully specified
  val fullySpecifiedFeatures = featureSet.features.map { feature ->
    val result = feature.downloadAndExtract(workingDir, proxy)
    // A feature whose download or config load failed is kept unchanged, so it still takes part in
    // merging and ordering with the config it came with.
    if (result != null) {
      return@map feature.copy(
        config = result.config.withMergedOptions(feature = feature),
        cachePath = result.cachePath
      )
    }

    return@map feature
  }

  // Step 2: Merge all configs together
  val mergedConfig = this.mergeConfigs(baseConfigs = fullySpecifiedFeatures.map { it.config })

  // Step 3: Resolve dependencies between features
  val orderedFeatures = mergedConfig.copy(
    featureSet = mergedConfig.featureSet?.copy(
      features = fullySpecifiedFeatures
    )
  ).withResolvedFeatureDependencies(overrideFeatureInstallOrder = overrideFeatureInstallOrder.orEmpty())

  return orderedFeatures
}

/**
 * Extracts features and injects them into the Dockerfile.
 * Returns the updated [DevcontainerJsonModel] and the cleanup function to remove them afterwards.
 */
suspend fun DevcontainerJsonModel.setupFeatures(
  image: DockerAgentImage,
  contextDir: File,
  agent: DockerAgent,
  workingDir: File
): DevcontainerFeaturesContext? = setupFeatures(
  image, contextDir, agent, workingDir.toPath(),
  DevcontainerDataExchangeProxy.RemoteProxy(with(DevcontainerDataExchangeProxy) { coroutineContext.currOutputHandler }))

/**
 * Extracts features and injects them into the Dockerfile.
 * Returns the updated [DevcontainerJsonModel] and the cleanup function to remove them afterwards.
 */
suspend fun DevcontainerJsonModel.setupFeatures(
  image: DockerAgentImage,
  contextDir: File,
  agent: DockerAgent,
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy,
): DevcontainerFeaturesContext? {
  // Without features, the unchanged model is wrapped with a no-op cleanup and no builder is
  // created.
  val fullySpecifiedModel = setupFeatures(workingDir, proxy) ?: return DevcontainerFeaturesContext(this) {}

  val builder = DevcontainerFeatureBuilder(
    image,
    contextDir,
    coroutineContext,
    agent,
    fullySpecifiedModel
  )

  // The returned model names the temporary dockerfile prepared here, and the builder's cleanup is
  // handed back to remove it afterwards.
  builder.setupDockerFile()

  // Image, build target and containerEnv are cleared in the returned model, so the build goes
  // through the temporary dockerfile.
  return DevcontainerFeaturesContext(fullySpecifiedModel.copy(
    dockerFile = ".features.temp.dockerfile",
    image = null,
    build = fullySpecifiedModel.build?.copy(target = null),
    containerEnv = null
  ), builder::cleanup)
}

fun DevcontainerJsonModel.mergeConfigs(
  baseConfigs: List<DevcontainerFeature.FeatureConfig>,
): DevcontainerJsonModel {
  // The model's own feature configs come first and baseConfigs after them, so later configs win
  // wherever merging is order-based. From setupFeatures, each feature appears twice, first with
  // its original config and then with its fully specified one.
  val allConfig = (
    this.featureSet?.features?.map { it.config }.orEmpty() +
    baseConfigs
    )

  return this.copy(
    containerEnv = allConfig.mergeEnvs(containerEnvBase = this.containerEnv.orEmpty()),
    init = allConfig.any(this.init) { init },
    privileged = allConfig.any(this.privileged) { privileged },
    capAdd = allConfig.unionOf(this.capAdd) { capAdd },
    securityOpt = allConfig.unionOf(this.securityOpt) { securityOpt },
    mounts = allConfig.mergeMounts(base = this.mounts),
    featureSet = this.featureSet?.copy(
      entrypoints = allConfig.mapNotNull { it.entrypoint }
    )
  )
}

private fun DevcontainerJsonModel.withResolvedFeatureDependencies(
  overrideFeatureInstallOrder: List<String>,
): DevcontainerJsonModel {
  return this.copy(
    featureSet = this.featureSet?.copy(
      features = this.featureSet.resolveDependencies(overrideFeatureInstallOrder)
    )
  )
}

/**
 * Merges the features' container envs, overwriting existing keys; [containerEnvBase] wins over all of them.
 */
private fun List<FeatureConfig>.mergeEnvs(containerEnvBase: Map<String, String>): Map<String, String> {
  // Later configs overwrite earlier ones and the base wins last. For example, configs {A=1} and
  // {A=2,B=3} with base {B=9} give {A=2,B=9}.
  return (mapNotNull { it.containerEnv })
    .fold(mutableMapOf<String, String>()) { acc, containerEnvs -> acc.with(containerEnvs) }
    .plus(containerEnvBase)
}

private fun <A, B> MutableMap<A, B>.with(other: Map<A, B>): MutableMap<A, B> = apply { putAll(other) }

/**
 * A null base counts as false, and null config values are dropped. For example, base null with
 * configs true and null gives [false,true], which is true.
 */
private fun List<FeatureConfig>.any(
  base: Boolean?,
  other: FeatureConfig.() -> Boolean?,
): Boolean = ((base ?: false).let(::listOf) + mapNotNull(other)).any { value -> value }

/**
 * Merge the feature's default options with the provided ones.
 */
private fun FeatureConfig.withMergedOptions(feature: DevcontainerFeature): FeatureConfig {
  val featureOptions = feature.config.options.orEmpty()
  // Options in this loaded config are overlaid on the feature's own options. Each key present in
  // both becomes featureOptions[k].mergeWith(v), or the loaded value v if that merge yields null.
  // Keys found only in the feature's options are kept as they are.
  return this.copy(
    options = featureOptions.plus(
      this.options.orEmpty().map { (k, v) ->
        val defaultConfig = featureOptions[k]
        val defaultConfigValue = defaultConfig?.mergeWith(v)
        if (defaultConfig == null || defaultConfigValue == null) {
          return@map k to v // default config not defined
        }
        k to defaultConfigValue
      }
    )
  )
}

private fun List<FeatureConfig>.unionOf(
  base: List<String>?,
  other: FeatureConfig.() -> List<String>?,
): List<String> {
  // Base entries come first, then each config's entries in order, and distinct keeps the first
  // occurrence. For example, base [A] with configs [B,A] and [C] gives [A,B,C].
  return listOfNotNull(
    *base.orEmpty().toTypedArray(),
    *mapNotNull(other).flatten().toTypedArray(),
  ).distinct()
}

private fun List<FeatureConfig>.mergeMounts(base: List<DockerMount>?): List<DockerMount> {
  // Base mounts come after the feature mounts, so for the same source the model's own mount
  // overrides the features'. Groups keep first-seen source order, and each surviving mount has
  // external set to false.
  return (mapNotNull { it.mounts }.flatten() + base.orEmpty())
    .groupBy { it.source }
    // the last mount defined for a source wins
    .mapNotNull { (_, mounts) -> mounts.lastOrNull()?.copy(external = false) }
}

private fun <T : Any> List<FeatureConfig>.allOf(
  base: List<T>?,
  other: FeatureConfig.() -> List<T>?,
): List<T> {
  // This is plain concatenation: base first, then each config's list, with duplicates kept.
  return base.orEmpty() + mapNotNull(other).flatten()
}
