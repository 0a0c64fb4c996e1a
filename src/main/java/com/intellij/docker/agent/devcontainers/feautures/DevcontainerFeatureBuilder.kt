/*
 * Prepares a two-stage Docker build that adds devcontainer features to an image. setupDockerFile
 * copies each feature's cached files into a temp directory, adding a generated wrapper script for
 * each one. It then builds a scratch-based image from that directory, named by an MD5 of the
 * context path and the feature refs. Last, it writes a Dockerfile into contextDir that starts FROM
 * the user's image, copies the feature files out of that base image and runs each wrapper.
 * tempPath and substitutedDockerFile are set during setupDockerFile and read by cleanup, which
 * deletes what was created.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerDataExchangeProxy.Companion.currOutputHandler
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerDataExchangeProxy.Companion.currPipe
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.impl.DockerDefaultImageBuilder
import org.apache.commons.io.FileUtils
import java.io.File
import java.math.BigInteger
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Prepares Dockerfile for devcontainer features with added features layers.
 */
class DevcontainerFeatureBuilder(
  private val image: DockerAgentImage,
  private val contextDir: File,
  private val agent: DockerAgent,
  private val model: DevcontainerJsonModel,
  private val proxy: DevcontainerDataExchangeProxy,
) {

  /**
   * Takes its proxy from the output handler found in the given coroutine context, wrapped in a
   * RemoteProxy.
   */
  constructor(image: DockerAgentImage,
              contextDir: File,
              coroutineContext: CoroutineContext,
              agent: DockerAgent,
              model: DevcontainerJsonModel)
    : this(image,
           contextDir,
           agent,
           model,
           proxy = DevcontainerDataExchangeProxy.RemoteProxy(coroutineContext.currOutputHandler))


  /**
   * Set by createBaseImageFiles and stays null when there are no features, so cleanup then has
   * nothing to delete.
   */
  private var tempPath: Path? = null
  /**
   * Set only after the generated Dockerfile has been written.
   */
  private var substitutedDockerFile: Path? = null

  suspend fun setupDockerFile() {
    val featureSet = model.featureSet
    // With a null or empty feature set, nothing is created and no base image is built.
    if (featureSet == null || featureSet.features.isEmpty()) {
      return
    }
    createBaseImageFiles()
    // Reads back the Dockerfile that createBaseDockerfile wrote at the root of the temp directory.
    val baseDockerFile = Path.of(tempPath.toString(), BASE_DOCKERFILE).toFile()
    val baseImageName = getBaseImageName()
    createImage(baseImageName, baseDockerFile)
    // The final stage builds on the user's image, using presentableName when present and imageId
    // otherwise.
    createSubstitutedDockerFile(image.presentableName ?: image.imageId)
  }

  /**
   * The generated Dockerfile in contextDir and the temp directory from createBaseImageFiles
   * are removed.
   */
  fun cleanup() {
    substitutedDockerFile?.let {
      Files.deleteIfExists(it)
    }
    tempPath?.let {
      FileUtils.deleteQuietly(it.toFile())
    }
  }

  /**
   * Concatenates the context path with each feature ref in list order, so the same project and
   * feature list give the same name, while reordering the features gives a different one.
   */
  private fun getBaseImageName(): String {
    val forHash = StringBuilder().apply {
      append(contextDir.path)
      model.featureSet?.features?.forEach {
        append(it.ref)
      }
    }.toString()
    return "$BASE_IMAGE_PREFIX-${getHash(forHash)}"
  }

  private fun getHash(s: String): String {
    val md = MessageDigest.getInstance("MD5")
    val digest = md.digest(s.toByteArray())
    // The signum 1 keeps the number positive, and toString(16) drops leading zeros, so the hex
    // part can be shorter than 32 characters.
    return BigInteger(1, digest).toString(16)
  }

  private suspend fun createImage(imageName: String, dockerFile: File) {
    proxy.message(DockerAgentBundle.message("devcontainers.feature.creating.base.image", imageName))
    val config = object : DockerAgentDeploymentConfig {

      override fun getImageTags(): Array<String> {
        return arrayOf(imageName)
      }

      override fun getFile() = dockerFile

      // Asks only for an image build, tagged with imageName.
      override fun isBuildImageOnly() = true
    }
    val pipe = coroutineContext.currPipe
    // Precondition: the caller's coroutine context must carry a pipe, otherwise this throws
    // IllegalStateException.
    checkNotNull(pipe)
    val imageBuilder = DockerDefaultImageBuilder(pipe.asTtySink(), agent.dockerClient, config, agent)
    imageBuilder.build()
  }

  private fun createBaseImageFiles() {
    tempPath = Files.createTempDirectory("devcontainer-features-image-temp-")
    model.featureSet?.features?.forEach {
      createFeatureFiles(it)
    }
    createBaseDockerfile()
  }

  private fun createFeatureFiles(f: DevcontainerFeature) {
    val cachePath = f.cachePath
    // Reports an error and skips this feature; since no wrapper is written,
    // getExtendedDockerContent adds no RUN step for it.
    if (cachePath == null) {
      proxy.error(DockerAgentBundle.message("devcontainers.feature.installation.data.not.found", f.ref.id))
      return
    }
    else {
      val destPath = Path.of(tempPath.toString(), f.getFeatureFolderName())
      FileUtils.forceMkdir(destPath.toFile())
      val installScript = Path.of(cachePath.toString(), "install.sh")
      // The folder already exists here, but it holds no wrapper, so this feature is skipped later
      // as well.
      if (!Files.exists(installScript)) {
        proxy.error(DockerAgentBundle.message("devcontainers.feature.install.script.is.missing", f.ref.id))
        return
      }
      // Copies the whole cache directory, install.sh included, next to the wrapper.
      FileUtils.copyDirectory(File(cachePath), destPath.toFile())
      createInstallScriptWrapper(f, destPath)
    }
  }

  private fun createBaseDockerfile() {
    val content = StringBuilder().apply {
      // The scratch image only carries the build-context files at FEATURE_SETUP_DIR, so the final
      // stage can copy them with COPY --from.
      append("""
        FROM scratch
        COPY . $FEATURE_SETUP_DIR
      """.trimIndent())
    }
    Files.write(Path.of(tempPath.toString(), BASE_DOCKERFILE), content.toString().toByteArray())
  }

  private fun createInstallScriptWrapper(f: DevcontainerFeature, destPath: Path) {
    val scriptPath = Path.of(destPath.toString(), WRAPPER_SCRIPT)
    val scriptContent = StringBuilder().apply {
      append("""
        echo Installing ${f.config.id} feature...
      """.trimIndent())
      append("\n")
      f.getFeatureEnv()?.forEach {
        // Each value is single-quoted, so the shell does not expand it when the wrapper runs.
        append("export ${it.name}=${quoteShellValue(it.value.toString())}\n")
      }
      append("""
      chmod +x ./install.sh
      ./install.sh
    """.trimIndent())
    }

    Files.write(scriptPath, scriptContent.toString().toByteArray())
  }

  private fun quoteShellValue(value: String): String {
    // Closes the quote, adds an escaped quote and reopens it, so that "it's" becomes 'it'\''s'.
    return "'" + value.replace("'", "'\\''") + "'"
  }

  private fun getExtendedDockerContent(): String {
    return StringBuilder().apply {
      // Recomputes the same hashed base image name, which matches the tag used in createImage.
      append("COPY --from=${getBaseImageName()} $FEATURE_SETUP_DIR $FEATURE_SETUP_DIR/\n")
      model.containerEnv?.let {
        append(it.asDockerfileEnvs())
        append("\n")
      }
      model.featureSet?.features?.forEach { f ->
        if (!Files.exists(Path.of(tempPath.toString(), f.getFeatureFolderName(), WRAPPER_SCRIPT))) return@forEach
        val featurePath = "$FEATURE_SETUP_DIR/${f.getFeatureFolderName()}"
        append("\n")
        // The feature's ENV lines come before its RUN, so its install script sees them, and they
        // stay set for all later layers.
        f.config.containerEnv?.let {
          append(it.asDockerfileEnvs())
          append("\n")
        }
        append("""        
        RUN chmod -R 0755 $featurePath \
        && cd $featurePath \
        && chmod +x ./$WRAPPER_SCRIPT \
        && ./$WRAPPER_SCRIPT
      """.trimIndent())
      }
    }.toString()
  }

  private fun createSubstitutedDockerFile(baseImageName: String) {
    // A fixed name inside contextDir, so each run overwrites the previous file.
    val tempDockerFile = Path.of(contextDir.path, ".features.temp.dockerfile")
    val dockerFileContent = StringBuilder().apply {
      append("FROM $baseImageName\n")
      append(getExtendedDockerContent())
    }
    Files.write(tempDockerFile, dockerFileContent.toString().toByteArray())
    substitutedDockerFile = tempDockerFile
  }

  companion object {
    const val WRAPPER_SCRIPT = "devcontainer-feature-setup.sh"
    const val FEATURE_SETUP_DIR = "/tmp/jb-devcontainer-features"
    const val BASE_DOCKERFILE = "Dockerfile.features"
    const val BASE_IMAGE_PREFIX = "jb-devcontainer-features"
  }
}
