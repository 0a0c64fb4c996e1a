/*
 * Collects Docker Compose service settings through chained with and add calls, each of which
 * stores a field and returns the concrete builder from getThis(). build() then copies every
 * collected value onto a fresh bean from createServiceBean(), and hands that bean to
 * tuneServiceBean() for subclass adjustments. Several setters reshape input as it arrives: varargs
 * become lists or command and env-file wrappers, and port strings and volume bindings are parsed
 * into port variants and short-syntax volumes. A field never set stays null and reaches the bean
 * as null.
 */
package com.intellij.docker.agent.compose.beans;

import com.intellij.docker.agent.compose.beans.v2.DependsOn;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.util.DockerComposeUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base builder for some type of Docker Compose service bean.
 */
@SuppressWarnings("unused")
abstract public class DockerComposeServiceBuilderBase<T extends DockerComposeServiceBuilderBase<T, R>, R extends DockerComposeServiceBase>
  implements DockerComposeServiceBuilder<T, R> {

  /**
   * A null field means the setter was never called or was given null where null is accepted;
   * build() passes each field to the bean unchanged.
   */
  private String myImage;
  private List<String> myLinks;
  private DependsOn myDependsOn;
  private String myWorkingDir;
  private DockerComposeCommand myEntrypoint;
  private DockerComposeCommand myCommand;
  private Map<String, String> myEnvironment;
  private String myNetworkMode;
  /**
   * Boxed so an unset value (null) differs from an explicit false; withInit and withPrivileged
   * only ever store true or false.
   */
  private Boolean myInit;
  private Boolean myPrivileged;
  private DockerComposeEnvFile myEnvFile;
  private String myUser;
  private RestartPolicy myRestartPolicy;
  private Boolean myStdinOpen;
  private List<DockerComposePortVariant> myPorts;
  private List<ServiceVolume> myVolumes;
  private List<String> myCapAdd;
  private List<String> mySecurityOpt;

  @Nullable
  private List<String> myExtraHosts;

  public @NotNull T withSecurityOpt(String @NotNull ... values) {
    // List.of gives an immutable list and throws on a null array or a null element.
    mySecurityOpt = List.of(values);
    return getThis();
  }

  @Override
  public @NotNull T withExtraHosts(String @Nullable ... values) {
    // Unlike withSecurityOpt and withCapAdd, a null array is accepted here and clears the hosts
    // back to null.
    myExtraHosts = values == null ? null : List.of(values);
    return getThis();
  }

  public @NotNull T withCapAdd(String @NotNull ... values) {
    myCapAdd = List.of(values);
    return getThis();
  }

  public @NotNull T withImage(@NotNull String val) {
    myImage = val;
    return getThis();
  }

  public @NotNull T withLinks(@NotNull List<String> val) {
    // The caller's list is stored as is, so later changes to it are seen by the next build().
    myLinks = val;
    return getThis();
  }

  public @NotNull T withInit(boolean init) {
    myInit = init;
    return getThis();
  }

  public @NotNull T withPrivileged(boolean privileged) {
    myPrivileged = privileged;
    return getThis();
  }

  public @NotNull T withDependsOn(@Nullable DependsOn dependsOn) {
    myDependsOn = dependsOn;
    return getThis();
  }

  @Override
  public @NotNull T withDependsOn(@Nullable List<String> val) {
    // Wraps the plain list of service names in DependsOn; null clears the field, replacing any
    // value set by the other overload.
    myDependsOn = val != null ? new DependsOn(val) : null;
    return getThis();
  }

  @Override
  public @NotNull T withWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
    return getThis();
  }

  @Override
  public @NotNull T withEntrypoint(String @Nullable ... command) {
    // The array form keeps each argument as a separate element, while withEntrypointLine keeps one
    // whole string; both write the same field, so the last call wins.
    myEntrypoint = command != null ? new DockerComposeCommand(Arrays.asList(command)) : null;
    return getThis();
  }

  @Override
  public @NotNull T withEntrypointLine(@Nullable String command) {
    myEntrypoint = command != null ? new DockerComposeCommand(command) : null;
    return getThis();
  }

  @Override
  public @NotNull T withCommand(String @Nullable ... command) {
    // Same pattern as the entrypoint pair: array and line forms share myCommand and overwrite each
    // other.
    myCommand = command != null ? new DockerComposeCommand(Arrays.asList(command)) : null;
    return getThis();
  }

  @Override
  public @NotNull T withCommandLine(@Nullable String command) {
    myCommand = command != null ? new DockerComposeCommand(command) : null;
    return getThis();
  }

  @Override
  public @NotNull T withEnvironment(@Nullable Map<String, String> environment) {
    myEnvironment = environment;
    return getThis();
  }

  @Override
  public @NotNull T withUser(@Nullable String user) {
    myUser = user;
    return getThis();
  }

  @Override
  public @NotNull T withRestartPolicy(@Nullable RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return getThis();
  }

  @Override
  public @NotNull T withNetworkMode(@Nullable String networkMode) {
    myNetworkMode = networkMode;
    return getThis();
  }

  public @NotNull T withEnvFiles(String @Nullable ... envFiles) {
    myEnvFile = envFiles != null ? new DockerComposeEnvFile(Arrays.asList(envFiles)) : null;
    return getThis();
  }

  @Override
  public @NotNull T withStdinOpen(@Nullable Boolean stdinOpen) {
    myStdinOpen = stdinOpen;
    return getThis();
  }

  @Override
  public @NotNull T withPorts(@Nullable List<DockerComposePort> ports) {
    // Each DockerComposePort is wrapped in a DefinedDockerComposePort; null clears the ports.
    myPorts = ports != null
              ? ports.stream().map(DefinedDockerComposePort::new).collect(Collectors.toList()) : null;
    return getThis();
  }

  public @NotNull T withPorts(String... ports) {
    // An empty array stores null rather than an empty list; otherwise each string is parsed by
    // DockerComposePortVariant.fromString.
    myPorts = ports.length == 0
              ? null
              : Arrays.stream(ports)
                .map(DockerComposePortVariant::fromString)
                .collect(Collectors.toList());
    return getThis();
  }

  @Override
  public @NotNull T withBindVolumes(ServiceVolume @Nullable [] volumeBindings) {
    // A null array gives an empty list rather than null, and the list is a mutable copy so later
    // addVolume calls can append to it.
    myVolumes = volumeBindings == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(volumeBindings));
    return getThis();
  }

  @Override
  public @NotNull T withBindVolumes(DockerVolumeBinding @Nullable [] volumeBindings) {
    // Null is treated as no bindings, so the result is an empty volume list.
    List<DockerVolumeBinding> volumeBindingsList = volumeBindings == null ? Collections.emptyList() : Arrays.asList(volumeBindings);
    myVolumes = volumeBindingsList
      .stream()
      .map(volume -> {
        // Builds a short-syntax string, with both paths passed through escapeDollarSigns. With no
        // host path, container /app yields just "/app", with no access code.
        var stringBuilder = new StringBuilder();
        var hostPath = volume.getHostPath();
        if (hostPath != null && !hostPath.isEmpty()) {
          stringBuilder.append(DockerComposeUtilsKt.escapeDollarSigns(volume.getHostPath())).append(":");
        }
        stringBuilder.append(DockerComposeUtilsKt.escapeDollarSigns(volume.getContainerPath()));
        // An access code is added only for a host-bound binding: the RW code for a writable one,
        // "ro" for a read-only one. For example, host /data and container /app give "/data:/app:"
        // plus that code.
        if (hostPath != null && !hostPath.isEmpty()) {
          stringBuilder.append(":").append((volume.isReadOnly() ? AccessMode.RO : AccessMode.RW).getCode());
        }
        // The assembled string is parsed back into a ServiceVolume, so both withBindVolumes
        // overloads store the same kind of element.
        return ServiceVolumeShortSyntax.parse(stringBuilder.toString());
      })
      .collect(Collectors.toList());
    return getThis();
  }

  public @NotNull T addVolume(@NotNull ServiceVolume volume) {
    // Creates the list only if no earlier call did; otherwise the volume is appended after those
    // already set.
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    myVolumes.add(volume);
    return getThis();
  }

  public @NotNull T addVolume(@NotNull String containerPath) {
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    // A container path alone, with no host side.
    myVolumes.add(ServiceVolumeShortSyntax.fromParts(containerPath));
    return getThis();
  }

  public @NotNull T addVolume(@NotNull String hostPath, @NotNull String containerPath) {
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    // Host path bound to container path, with no explicit access mode.
    myVolumes.add(ServiceVolumeShortSyntax.fromParts(hostPath, containerPath));
    return getThis();
  }

  public @NotNull T addVolume(@NotNull String hostPath, @NotNull String containerPath, @NotNull AccessMode accessMode) {
    if (myVolumes == null) {
      myVolumes = new ArrayList<>();
    }
    // Like the two-path form, but with the given access mode added.
    myVolumes.add(ServiceVolumeShortSyntax.fromParts(hostPath, containerPath, accessMode));
    return getThis();
  }

  @Override
  public final @NotNull R build() {
    // A new bean is made on each call, so one builder can produce several beans from the same
    // settings.
    R serviceBean = createServiceBean();
    serviceBean.setImage(myImage);
    serviceBean.setLinks(myLinks);
    serviceBean.setDependsOn(myDependsOn);
    serviceBean.setWorkingDir(myWorkingDir);
    serviceBean.setEntrypoint(myEntrypoint);

    serviceBean.setCommand(myCommand);

    serviceBean.setEnvironment(myEnvironment);
    serviceBean.setNetworkMode(myNetworkMode);
    serviceBean.setEnvFile(myEnvFile);
    serviceBean.setUser(myUser);
    serviceBean.setCapAdd(myCapAdd);
    serviceBean.setExtraHosts(myExtraHosts);
    serviceBean.setSecurityOpt(mySecurityOpt);

    // The restart policy reaches the bean as the text from its toString().
    serviceBean.setRestart(myRestartPolicy != null ? myRestartPolicy.toString() : null);
    serviceBean.setStdinOpen(myStdinOpen);

    serviceBean.setPrivileged(myPrivileged);
    serviceBean.setInit(myInit);

    serviceBean.setPorts(myPorts);
    serviceBean.setVolumes(myVolumes);

    // Runs after all shared fields are set, so a subclass can read or overwrite any of them; its
    // return value is what build() returns.
    return tuneServiceBean(serviceBean);
  }

  /**
   * Supplies the empty bean that build() fills; called once per build().
   */
  protected abstract @NotNull R createServiceBean();

  /**
   * Receives the fully filled bean and returns the bean build() should give back.
   */
  protected abstract @NotNull R tuneServiceBean(@NotNull R mBean);

  /**
   * Returns this builder as its concrete type T, so chained calls keep the subclass's own methods.
   */
  protected abstract @NotNull T getThis();
}
