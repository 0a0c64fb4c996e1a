/*
 * Helpers for Docker Compose service commands. They pick a compose configuration builder from the
 * parsed files, then add a shared volume to a service: through read-only volumes_from for v1, or
 * through a declared named volume for v2. The configuration is later serialized to an override
 * YAML file, either beside a compose file or in TEMP_DIR. Other helpers parse container names from
 * docker compose stderr and stdout, filter Docker connection variables from an environment list,
 * and save open editor documents so compose reads the same content.
 */
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration;
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationBuilder;
import com.intellij.docker.agent.compose.beans.DockerComposeConfigurationSerializer;
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBuilder;
import com.intellij.docker.agent.compose.beans.DockerComposeVersion;
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1Builder;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2Builder;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2Builder;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.agent.util.DockerComposeUtilsKt;
import com.intellij.docker.agent.util.DockerErrorUtilKt;
import com.intellij.docker.compose.DockerComposeIntegrationService;
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeConfigurationParserUtil;
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider;
import com.intellij.docker.compose.configuration.beans.parse.PureDockerComposeConfigurationParser;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceCmdExecUtils {
  private static final Logger LOG = Logger.getInstance(ServiceCmdExecUtils.class);
  /**
   * Inserted between a compose file's base name and the .yml extension, so docker-compose.yml gets
   * the sibling docker-compose.generated.override.yml.
   */
  public static final String GENERATED_COMPOSE_FILE_SUFFIX = "generated.override";

  public static final String EMPTY_COMMAND = "";
  /**
   * Prefix and extension for the uniquely named override files created under TEMP_DIR.
   */
  private static final String DOCKER_COMPOSE_OVERRIDE = "docker-compose.override.";

  private static final String YML_EXTENSION = ".yml";
  /**
   * Matches only a whole line of the form "$docker start <name>"; the greedy name group takes
   * everything after the single space.
   */
  private static final Pattern DOCKER_START_PATTERN = Pattern.compile("\\$docker start (?<name>.+)");

  /**
   * Subdirectory of the IDE temp path that holds override files which belong to no particular
   * compose file.
   */
  public static final Path TEMP_DIR = Paths.get(PathManager.getTempPath()).resolve("docker_compose");

  /**
   * Connection variables that filterDockerEnvs drops from an environment list.
   */
  private static final Set<String> DOCKER_ENV_VARS = Set.of(
    "DOCKER_HOST",
    "DOCKER_TLS_VERIFY",
    "DOCKER_CERT_PATH"
  );

  /**
   * Command for the helper service built by setupSharedService; it exits at once, so the service
   * does nothing but carry the shared volume.
   */
  public static final String BIN_TRUE_CMD = "/bin/true";
  private static final String NETWORK_MODE_NONE = "none";

  private ServiceCmdExecUtils() {
  }

  /**
   * Picks a builder matching the parsed configuration. The declared version comes from the first
   * path only, so the list must not be empty (get(0) fails otherwise), while the configuration
   * itself is merged from all paths. A v1 configuration always gets a v1 builder; the volumes are
   * added only to v2 builders.
   */
  public static @NotNull DockerComposeConfigurationBuilder<?, ?, ?> createConfigurationBuilder(@NotNull List<Path> configurationPaths,
                                                                                              @NotNull Collection<String> volumes,
                                                                                              @Nullable DockerCloudConfiguration config)
    throws IOException {
    final String path = configurationPaths.get(0).toAbsolutePath().toString();
    final DockerComposeVersion version = PureDockerComposeConfigurationParser.getCachingInstance().parseVersion(path);
    return DockerComposeFileConfigurationProvider.getInstance()
      .getConfigFor(ContainerUtil.map(configurationPaths, p -> p.toAbsolutePath().toString()), config)
      .accept(new DockerComposeConfiguration.Visitor<>() {
        @Override
        public DockerComposeConfigurationV1Builder visit(@NotNull DockerComposeConfigurationV1 configuration) {
          return new DockerComposeConfigurationV1Builder();
        }

        @Override
        public DockerComposeConfigurationBuilder<?, ?, ?> visit(@NotNull DockerComposeConfigurationV2 configuration) {
          // A merged configuration can be v2 while the first file declares version 1; the first
          // file then decides and the volumes are dropped.
          if (version instanceof DockerComposeVersion.V1) {
            return new DockerComposeConfigurationV1Builder();
          }
          DockerComposeConfigurationV2Builder builder = new DockerComposeConfigurationV2Builder();
          // Only an explicit version is copied; any other non-V1 version leaves the builder
          // version null, and assertVolumesFromOptionSupported then skips its check.
          if (version instanceof DockerComposeVersion.Explicit) {
            builder.withVersion(((DockerComposeVersion.Explicit)version).getVersion());
          }
          for (String volume : volumes) {
            builder.addVolume(volume);
          }
          return builder;
        }
      });
  }

  /**
   * Keeps only host paths that are compose named volumes rather than filesystem paths, in binding
   * order, with duplicates collapsed; a null array gives an empty immutable set.
   */
  public static @NotNull Set<String> collectNamedVolumes(DockerVolumeBinding @Nullable [] bindings) {
    if (bindings == null) {
      return Collections.emptySet();
    }

    Set<String> volumes = new LinkedHashSet<>();
    for (DockerVolumeBinding bind : bindings) {
      String bindPath = bind.getHostPath();
      if (bindPath != null && DockerComposeUtilsKt.isDockerComposeNamedVolumeBind(bindPath)) {
        volumes.add(bindPath);
      }
    }
    return volumes;
  }

  /**
   * Creates a uniquely named file in TEMP_DIR whose name starts with docker-compose.override. and
   * ends with .yml.
   */
  public static @NotNull File createTempDockerComposeOverrideYml() throws IOException {
    File tempDir = TEMP_DIR.toFile();
    return FileUtil.createTempFile(tempDir, DOCKER_COMPOSE_OVERRIDE, YML_EXTENSION, true);
  }

  /**
   * Returns the last line of the trimmed output. For "Pulling db\nproj_web_1\n" the last newline
   * is at index 10, so the result is "proj_web_1". Output without any line break is returned
   * whole, and blank output gives "".
   */
  public static @NotNull String parseServiceContainerName(@NotNull String stdout) {
    stdout = StringUtil.trim(stdout);
    int last = Math.max(stdout.lastIndexOf("\n"), stdout.lastIndexOf("\r"));
    return stdout.substring(last + 1).trim();
  }

  @Nullable
  public static String parseDockerStartCmd(@NotNull String s) {
    // The whole string must match, so "$docker start app_1 " yields "app_1", and text before
    // "$docker" yields null.
    final Matcher matcher = DOCKER_START_PATTERN.matcher(s);
    if (matcher.matches()) {
      return matcher.group("name").trim();
    }
    return null;
  }

  /**
   * Tries the patterns in iteration order and returns the first matcher whose matches() succeeded,
   * so its named groups can be read directly; partial matches do not count.
   */
  static @NotNull Optional<Matcher> matches(@NotNull String line, @NotNull Iterable<Pattern> patterns) {
    for (Pattern pattern : patterns) {
      Matcher matcher = pattern.matcher(line);
      if (matcher.matches()) {
        return Optional.of(matcher);
      }
    }
    return Optional.empty();
  }

  /**
   * Reads only stderr lines. Each non-empty line is tested in a fixed order: ignore patterns, then
   * start/create patterns, then up-to-date patterns. "Recreating proj_web_1" adds proj_web_1 to
   * all services, and "proj_db_1 is up-to-date" adds proj_db_1 to both sets. Lines that match
   * nothing are only reported in the debug log.
   */
  public static @NotNull ServiceContainers listServiceContainerNames(@NotNull ProcessOutput dockerComposeProcessOutput) {
    Set<String> allServices = new LinkedHashSet<>();
    // These must run first because the Creating pattern would otherwise take "volume \"data\" with
    // local driver" as a container name.
    List<Pattern> ignorePatterns = Arrays.asList(
      Pattern.compile("Creating volume \".*\" with .* driver"),
      Pattern.compile("Creating network \".*\" with .* driver")
    );
    List<Pattern> upToDatePatterns = Collections.singletonList(Pattern.compile("(?<container>.*) is up-to-date"));
    List<Pattern> patterns = Collections.singletonList(Pattern.compile("(?:Starting|Creating|Recreating) (?<container>.+)"));

    Set<String> upToDateServices = new LinkedHashSet<>();
    boolean allErrLinesMatched = true;
    for (String line : dockerComposeProcessOutput.getStderrLines()) {
      if (StringUtil.isNotEmpty(line)) {
        Optional<Matcher> ignoreMatcher = matches(line, ignorePatterns);
        boolean matched = ignoreMatcher.isPresent();
        if (!matched) {
          Optional<Matcher> matcher = matches(line, patterns);
          if (matcher.isPresent()) {
            String serviceContainerName = matcher.get().group("container").trim();
            allServices.add(serviceContainerName);
            matched = true;
          }
        }
        if (!matched) {
          Optional<Matcher> matcher = matches(line, upToDatePatterns);
          if (matcher.isPresent()) {
            String serviceContainerName = matcher.get().group("container").trim();
            allServices.add(serviceContainerName);
            upToDateServices.add(serviceContainerName);
            matched = true;
          }
        }
        if (!matched) {
          allErrLinesMatched = false;
        }
      }
    }
    // The check on the debug level skips building the log message when debug output is off.
    if (!allErrLinesMatched && LOG.isDebugEnabled()) {
      LOG.debug("Failed to locate container names in every line of Docker Compose output.\n" +
                "stderr:\n", dockerComposeProcessOutput.getStderr(),
                "\nstdout:\n" + dockerComposeProcessOutput.getStdout());
    }
    return new ServiceContainers(allServices, upToDateServices);
  }

  /**
   * Prefers the Docker-specific message extracted from the exception, then the exception message,
   * and finally toString so the result is never null.
   */
  public static @NotNull String extractErrorMessage(@NotNull ServerRuntimeException e) {
    String extracted = DockerErrorUtilKt.extractDockerErrorMessage(e);
    if (extracted != null) {
      return extracted;
    }
    String message = e.getMessage();
    return message != null ? message : e.toString();
  }

  /**
   * Builds a new list in the original order without the variables named in DOCKER_ENV_VARS;
   * variables with a null name are kept, and the input list is left unchanged.
   */
  public static @NotNull List<DockerEnvVar> filterDockerEnvs(@NotNull List<DockerEnvVar> vars) {
    List<DockerEnvVar> list = new ArrayList<>();
    for (DockerEnvVar var : vars) {
      String name = var.getName();
      if (name == null || !DOCKER_ENV_VARS.contains(name)) {
        list.add(var);
      }
    }
    return list;
  }

  /**
   * Does nothing when the command has no shared volume. A v1 builder gets a read-only volumes_from
   * entry on the shared container. A v2 builder first has the shared volume pre-populated with the
   * command's runtime, project name, files, version and environment, then gets the named volume
   * declared and bound into the service. Any other builder type throws IllegalStateException.
   */
  public static void setupSharedVolume(@NotNull DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder,
                                       @NotNull DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                       @NotNull AbstractServiceCmd<?> cmd,
                                       @NotNull List<Path> configurationPaths,
                                       DockerVolumeBinding @Nullable [] bindings) {
    final SharedVolume sharedVolume = cmd.getSharedVolume();
    if (sharedVolume == null) return;
    if (configurationBuilder instanceof DockerComposeConfigurationV1Builder) {
      setupSharedVolumesFrom(serviceBuilder, cmd, sharedVolume);
    }
    else if (configurationBuilder instanceof DockerComposeConfigurationV2Builder configurationV2Builder) {
      String version = configurationV2Builder.getVersion();
      RemoteDockerRuntime dockerRuntime = cmd.getDockerRuntime();
      DockerComposeIntegrationService.getInstance().prePopulateSharedVolume(dockerRuntime, cmd.getProjectName(), configurationPaths, version,
                                                                            sharedVolume, cmd.getEnvs());
      setupSharedServiceVolume(configurationV2Builder, serviceBuilder, bindings, sharedVolume);
    }
    else {
      throw new IllegalStateException("Unsupported Docker Compose version");
    }
  }

  /**
   * Only a v2 builder with a non-null version is checked. If its major version is anything other
   * than "2", for example 3, it throws IllegalArgumentException; v1 builders and null versions
   * pass.
   */
  public static void assertVolumesFromOptionSupported(@NotNull DockerComposeConfigurationBuilder<?, ?, ?> builder) {
    if (builder instanceof DockerComposeConfigurationV2Builder) {
      String version = ((DockerComposeConfigurationV2Builder)builder).getVersion();
      if (version != null) {
        String majorVersion = DockerComposeConfigurationParserUtil.getMajorVersion(version);
        if (!"2".equals(majorVersion)) {
          throw new IllegalArgumentException("Unsupported docker compose configuration version: " + version);
        }
      }
    }
  }

  /**
   * Builds a standalone v2 configuration with one declared named volume and one helper service.
   * The service runs BIN_TRUE_CMD from the shared image, binds the named volume with the shared
   * volume path, and has networking disabled. The version may be null.
   */
  @NotNull
  public static DockerComposeConfigurationV2 setupSharedService(@Nullable String configurationVersion,
                                                                @NotNull SharedVolume sharedVolume) {
    DockerComposeConfigurationV2Builder configurationBuilder = new DockerComposeConfigurationV2Builder();
    configurationBuilder.withVersion(configurationVersion);

    if (LOG.isDebugEnabled()) {
      LOG.debug("Create service " + sharedVolume.getServiceName() +
                " to share " + sharedVolume.getImage() + " image" +
                " volume " + sharedVolume.getVolumePath() + " using named volume " + sharedVolume.getVolumeName());
    }
    // Compose requires a named volume to be declared at top level before a service binding can
    // refer to it by name.
    configurationBuilder.addVolume(sharedVolume.getVolumeName());

    DockerVolumeBindingImpl binding =
      new DockerVolumeBindingImpl(sharedVolume.getVolumePath(), sharedVolume.getVolumeName(), true);

    DockerComposeServiceV2Builder helpersServiceBuilder = configurationBuilder.addService(sharedVolume.getServiceName());
    helpersServiceBuilder
      .withCommand(BIN_TRUE_CMD)
      .withImage(sharedVolume.getImage())
      .withBindVolumes(new DockerVolumeBinding[]{binding})
      .withNetworkMode(NETWORK_MODE_NONE);

    return configurationBuilder.build();
  }

  /**
   * Declares the named volume on the configuration, then replaces the service's bind volumes with
   * the given bindings plus one for the shared volume. A null bindings array yields just the
   * shared binding.
   */
  private static void setupSharedServiceVolume(@NotNull DockerComposeConfigurationV2Builder configurationBuilder,
                                               @NotNull DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                               DockerVolumeBinding @Nullable [] bindings,
                                               @NotNull SharedVolume sharedVolume) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Share " + sharedVolume.getImage() + " image" +
                " volume " + sharedVolume.getVolumePath() + " using named volume " + sharedVolume.getVolumeName());
    }
    configurationBuilder.addVolume(sharedVolume.getVolumeName());

    DockerVolumeBindingImpl binding =
      new DockerVolumeBindingImpl(sharedVolume.getVolumePath(), sharedVolume.getVolumeName(), true);
    serviceBuilder.withBindVolumes(append(bindings, binding, DockerVolumeBinding.class));
  }

  /**
   * v1 path: the service's volumes_from becomes the command's existing entries plus a read-only
   * entry on the shared volume's container.
   */
  private static void setupSharedVolumesFrom(@NotNull DockerComposeServiceBuilder<?, ?> serviceBuilder,
                                             @NotNull AbstractServiceCmd<?> cmd,
                                             @NotNull SharedVolume sharedVolume) {
    LOG.debug("Using volumes_from to share " + sharedVolume +
              " container volume " + sharedVolume.getVolumePath());
    serviceBuilder.withVolumesFrom(
      append(cmd.getVolumesFrom(), readOnlyVolumesFrom(sharedVolume.getContainer()), DockerVolumesFrom.class));
  }

  @NotNull
  private static DockerVolumesFrom readOnlyVolumesFrom(@NotNull String container) {
    return new DockerVolumesFrom() {
      @Override
      public String getContainerId() {
        return container;
      }

      @Override
      public boolean isReadOnly() {
        return true;
      }
    };
  }

  /**
   * The component type is needed to create a typed array at runtime. append(null, b, X.class)
   * gives [b], and append([a], b, X.class) gives [a, b]; a null element is stored as is.
   */
  @Contract(pure = true)
  public static<T> T @NotNull [] append(T @Nullable [] src, @Nullable T element, @NotNull Class<T> componentType) {
    if (src == null) {
      T[] array = (T[])Array.newInstance(componentType, 1);
      array[0] = element;
      return array;
    }
    return ArrayUtil.append(src, element, componentType);
  }

  /**
   * Writes beside the given compose file, so /p/docker-compose.yaml leads to
   * /p/docker-compose.generated.override.yml. The file is created if missing and its content
   * replaced with a header comment line followed by the serialized configuration, all built in
   * memory before the single write.
   */
  public static @NotNull File writeDockerComposeOverrideYml(@NotNull File generalFile,
                                                           @NotNull DockerComposeConfiguration configuration)
    throws IOException {
    String generalFileName = FilenameUtils.getBaseName(generalFile.getName());
    String generalFileDir = generalFile.getAbsoluteFile().getParent();
    String fileName = generalFileName + "." + GENERATED_COMPOSE_FILE_SUFFIX + YML_EXTENSION;
    File file = new File(generalFileDir, fileName);
    FileUtilRt.createIfNotExists(file);
    StringWriter writer = new StringWriter();
    writer.write("# " + DockerBundle.message("GeneratedComposeFile.header") + System.lineSeparator());
    DockerComposeConfigurationSerializer.newInstance().serialize(writer, configuration);
    return doWriteComposeOverrideYml(file, writer.toString());
  }

  /**
   * Writes the text as UTF-8 and returns the same file; the full content also goes to the debug
   * log.
   */
  private static @NotNull File doWriteComposeOverrideYml(@NotNull File file, @NotNull String fileContent) throws IOException {
    LOG.debug("Writing to ", file, "\n", fileContent);
    FileUtil.writeToFile(file, fileContent, StandardCharsets.UTF_8);
    return file;
  }

  /**
   * Same serialization without the header, written to a new temp file under TEMP_DIR, so each call
   * produces a different file.
   */
  public static @NotNull File writeDockerComposeOverrideYml(@NotNull DockerComposeConfiguration configuration)
    throws IOException {
    File tempFile = createTempDockerComposeOverrideYml();
    StringWriter stringWriter = new StringWriter();
    DockerComposeConfigurationSerializer.newInstance().serialize(stringWriter, configuration);
    return doWriteComposeOverrideYml(tempFile, stringWriter.toString());
  }

  /**
   * Saves all unsaved editor documents as-is, so that docker-compose sees the same content as the open editors.
   */
  static void saveAllDocumentsAsIs() {
    // Must be called on the event dispatch thread; the assertion fails elsewhere.
    ThreadingAssertions.assertEventDispatchThread();
    FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    for (Document document : fileDocumentManager.getUnsavedDocuments()) {
      fileDocumentManager.saveDocumentAsIs(document);
    }
  }

  /**
   * Result of listServiceContainerNames: every container named in the output, and the subset
   * reported as up to date. The given sets are stored without copying, so their iteration order is
   * the order of the output lines.
   */
  public static class ServiceContainers {
    private final @NotNull Set<String> myAllServices;
    private final @NotNull Set<String> myUpToDateServices;

    public ServiceContainers(@NotNull Set<String> allServices, @NotNull Set<String> upToDateServices) {
      myAllServices = allServices;
      myUpToDateServices = upToDateServices;
    }

    public @NotNull Set<String> getAllServices() {
      return myAllServices;
    }

    public @NotNull Set<String> getUpToDateServices() {
      return myUpToDateServices;
    }
  }
}
