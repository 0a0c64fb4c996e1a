/*
 * Holds the service-level keys of a Docker Compose file as a mutable bean that Jackson reads and
 * writes, with each getter/setter pair mapped through @JsonProperty to a compose key, given in
 * snake_case where the compose key uses it. Every field starts null and stays null until it is
 * set, so an absent key is kept apart from an empty list or a false flag. Subclasses add their own
 * keys. equals, hashCode and toString cover the twenty fields declared here, and equals also
 * requires the same runtime class.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.intellij.docker.agent.compose.beans.v2.DependsOn;
import com.intellij.docker.agent.compose.beans.v2.DockerComposeExtendsV2;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract, so only subclasses are ever instantiated; Jackson fills an instance through the
 * annotated setters rather than the private fields.
 */
public abstract class DockerComposeServiceBase {

  private String myImage;
  private DockerComposeExtendsV2 myExtends;
  private List<String> myLinks;
  private DependsOn myDependsOn;
  private String myWorkingDir;
  private DockerComposeCommand myEntrypoint;
  private DockerComposeCommand myCommand;
  /**
   * Null means the key was not given; equals treats a null list and an empty list as different
   * values.
   */
  private @Nullable List<ServiceVolume> myVolumes;
  private DockerComposeEnvironment myEnvironment;
  private String myNetworkMode;
  private DockerComposeEnvFile myEnvFile;
  private String myUser;
  private String myRestart;
  /**
   * Boolean wrappers rather than primitives, so null can mean the key is not set, as distinct from
   * false.
   */
  private Boolean myStdinOpen;
  private List<DockerComposePortVariant> myPorts;
  private Boolean myInit;
  private Boolean myPrivileged;
  private @Nullable List<String> myCapAdd;
  private @Nullable List<String> mySecurityOpt;
  private @Nullable List<String> myExtraHosts;

  /**
   * Getter and setter carry the same explicit name, so both reading and writing use the compose
   * key cap_add instead of the bean name capAdd; the other snake_case pairs below follow the same
   * rule.
   */
  @JsonProperty("cap_add")
  public @Nullable List<String> getCapAdd() {
    return myCapAdd;
  }

  @JsonProperty("extra_hosts")
  public @Nullable List<String> getExtraHosts() {
    return myExtraHosts;
  }

  @JsonProperty("cap_add")
  public void setCapAdd(@Nullable List<String> capAdd) {
    myCapAdd = capAdd;
  }

  @JsonProperty("extra_hosts")
  public void setExtraHosts(@Nullable List<String> extraHosts) {
    myExtraHosts = extraHosts;
  }

  @JsonProperty("security_opt")
  public @Nullable List<String> getSecurityOpt() {
    return mySecurityOpt;
  }

  @JsonProperty("security_opt")
  public void setSecurityOpt(@Nullable List<String> securityOpt) {
    mySecurityOpt = securityOpt;
  }

  @JsonProperty
  public Boolean getPrivileged() {
    return myPrivileged;
  }

  @JsonProperty
  public void setPrivileged(Boolean privileged) {
    myPrivileged = privileged;
  }

  @JsonProperty
  public Boolean getInit() {
    return myInit;
  }

  @JsonProperty
  public void setInit(Boolean init) {
    myInit = init;
  }

  @JsonProperty
  public String getImage() {
    return myImage;
  }

  @JsonProperty
  public void setImage(String image) {
    myImage = image;
  }

  /**
   * The bean name derived from getExtends is extends, which matches the compose key directly.
   */
  @JsonProperty
  public DockerComposeExtendsV2 getExtends() {
    return myExtends;
  }

  @JsonProperty
  public void setExtends(DockerComposeExtendsV2 anExtends) {
    myExtends = anExtends;
  }

  @JsonProperty
  public List<String> getLinks() {
    return myLinks;
  }

  @JsonProperty
  public void setLinks(List<String> links) {
    myLinks = links;
  }

  @JsonProperty("depends_on")
  public DependsOn getDependsOn() {
    return myDependsOn;
  }

  /**
   * Null is accepted and clears any earlier depends_on value.
   */
  @JsonProperty("depends_on")
  public void setDependsOn(@Nullable DependsOn dependsOn) {
    myDependsOn = dependsOn;
  }

  @JsonProperty("working_dir")
  public String getWorkingDir() {
    return myWorkingDir;
  }

  @JsonProperty("working_dir")
  public void setWorkingDir(String workingDir) {
    myWorkingDir = workingDir;
  }

  /**
   * Entrypoint and command share the DockerComposeCommand type, so whatever form one accepts, the
   * other accepts too.
   */
  @JsonProperty
  public DockerComposeCommand getEntrypoint() {
    return myEntrypoint;
  }

  @JsonProperty
  public void setEntrypoint(DockerComposeCommand entrypoint) {
    myEntrypoint = entrypoint;
  }

  @JsonProperty
  public DockerComposeCommand getCommand() {
    return myCommand;
  }

  @JsonProperty
  public void setCommand(DockerComposeCommand command) {
    myCommand = command;
  }

  @JsonProperty
  public @Nullable List<ServiceVolume> getVolumes() {
    return myVolumes;
  }

  @JsonProperty
  public void setVolumes(@Nullable List<ServiceVolume> volumes) {
    myVolumes = volumes;
  }

  @JsonProperty
  public DockerComposeEnvironment getEnvironment() {
    return myEnvironment;
  }

  @JsonProperty
  public void setEnvironment(DockerComposeEnvironment environment) {
    myEnvironment = environment;
  }

  /**
   * A convenience overload that wraps a plain map in a new DockerComposeEnvironment; passing null
   * clears the field instead of wrapping it.
   */
  public void setEnvironment(Map<String, String> environment) {
    myEnvironment = environment != null ? new DockerComposeEnvironment(environment) : null;
  }

  @JsonProperty("network_mode")
  public String getNetworkMode() {
    return myNetworkMode;
  }

  @JsonProperty("network_mode")
  public void setNetworkMode(String networkMode) {
    myNetworkMode = networkMode;
  }

  @JsonProperty("env_file")
  public DockerComposeEnvFile getEnvFile() {
    return myEnvFile;
  }

  @JsonProperty("env_file")
  public void setEnvFile(DockerComposeEnvFile envFile) {
    myEnvFile = envFile;
  }

  /**
   * Setter and getter for user appear in reverse order, which has no effect on how Jackson maps
   * them.
   */
  @JsonProperty
  public void setUser(String user) {
    myUser = user;
  }

  @JsonProperty
  public String getUser() {
    return myUser;
  }

  @JsonProperty
  public String getRestart() {
    return myRestart;
  }

  @JsonProperty
  public void setRestart(String restart) {
    myRestart = restart;
  }

  @JsonProperty("stdin_open")
  public Boolean getStdinOpen() {
    return myStdinOpen;
  }

  @JsonProperty("stdin_open")
  public void setStdinOpen(Boolean stdinOpen) {
    myStdinOpen = stdinOpen;
  }

  @JsonProperty
  public List<DockerComposePortVariant> getPorts() {
    return myPorts;
  }

  @JsonProperty
  public void setPorts(List<DockerComposePortVariant> ports) {
    myPorts = ports;
  }

  /**
   * Lists every field by its Java name, not its compose key, so the output is for debugging and
   * cannot be parsed back as compose YAML.
   */
  @Override
  public String toString() {
    return "DockerComposeServiceBase{" +
           "myImage='" + myImage + '\'' +
           ", myExtends=" + myExtends +
           ", myLinks=" + myLinks +
           ", myDependsOn=" + myDependsOn +
           ", myWorkingDir='" + myWorkingDir + '\'' +
           ", myEntrypoint=" + myEntrypoint +
           ", myCommand=" + myCommand +
           ", myVolumes=" + myVolumes +
           ", myEnvironment=" + myEnvironment +
           ", myNetworkMode='" + myNetworkMode + '\'' +
           ", myEnvFile=" + myEnvFile +
           ", myUser='" + myUser + '\'' +
           ", myRestart='" + myRestart + '\'' +
           ", myStdinOpen=" + myStdinOpen +
           ", myPorts=" + myPorts +
           ", myInit=" + myInit +
           ", myPrivileged=" + myPrivileged +
           ", myCapAdd=" + myCapAdd +
           ", myExtraHosts=" + myExtraHosts +
           ", mySecurityOpt=" + mySecurityOpt +
           '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass() instead of using instanceof means two different subclasses are never
    // equal, even when all twenty shared fields match.
    if (o == null || getClass() != o.getClass()) return false;
    DockerComposeServiceBase base = (DockerComposeServiceBase)o;
    // Each field is compared with Objects.equals, so two nulls count as equal and a null never
    // matches a non-null value.
    if (!Objects.equals(myImage, base.myImage)) return false;
    if (!Objects.equals(myExtends, base.myExtends)) return false;
    if (!Objects.equals(myLinks, base.myLinks)) return false;
    if (!Objects.equals(myDependsOn, base.myDependsOn)) return false;
    if (!Objects.equals(myWorkingDir, base.myWorkingDir)) return false;
    if (!Objects.equals(myEntrypoint, base.myEntrypoint)) return false;
    if (!Objects.equals(myCommand, base.myCommand)) return false;
    if (!Objects.equals(myVolumes, base.myVolumes)) return false;
    if (!Objects.equals(myEnvironment, base.myEnvironment)) return false;
    if (!Objects.equals(myNetworkMode, base.myNetworkMode)) return false;
    if (!Objects.equals(myEnvFile, base.myEnvFile)) return false;
    if (!Objects.equals(myUser, base.myUser)) return false;
    if (!Objects.equals(myRestart, base.myRestart)) return false;
    if (!Objects.equals(myStdinOpen, base.myStdinOpen)) return false;
    if (!Objects.equals(myPorts, base.myPorts)) return false;
    if (!Objects.equals(myInit, base.myInit)) return false;
    if (!Objects.equals(myPrivileged, base.myPrivileged)) return false;
    if (!Objects.equals(myCapAdd, base.myCapAdd)) return false;
    if (!Objects.equals(myExtraHosts, base.myExtraHosts)) return false;
    if (!Objects.equals(mySecurityOpt, base.mySecurityOpt)) return false;
    return true;
  }

  /**
   * Combines the same twenty fields that equals compares, so equal objects always hash alike; each
   * null field contributes 0.
   */
  @Override
  public int hashCode() {
    // With every field null the result stays 0; with only myImage set to "a", the result is 97
    // (the hash of "a") multiplied by 31 nineteen times, which wraps around in int arithmetic
    // without error.
    int result = myImage != null ? myImage.hashCode() : 0;
    result = 31 * result + (myExtends != null ? myExtends.hashCode() : 0);
    result = 31 * result + (myLinks != null ? myLinks.hashCode() : 0);
    result = 31 * result + (myDependsOn != null ? myDependsOn.hashCode() : 0);
    result = 31 * result + (myWorkingDir != null ? myWorkingDir.hashCode() : 0);
    result = 31 * result + (myEntrypoint != null ? myEntrypoint.hashCode() : 0);
    result = 31 * result + (myCommand != null ? myCommand.hashCode() : 0);
    result = 31 * result + (myVolumes != null ? myVolumes.hashCode() : 0);
    result = 31 * result + (myEnvironment != null ? myEnvironment.hashCode() : 0);
    result = 31 * result + (myNetworkMode != null ? myNetworkMode.hashCode() : 0);
    result = 31 * result + (myEnvFile != null ? myEnvFile.hashCode() : 0);
    result = 31 * result + (myUser != null ? myUser.hashCode() : 0);
    result = 31 * result + (myRestart != null ? myRestart.hashCode() : 0);
    result = 31 * result + (myStdinOpen != null ? myStdinOpen.hashCode() : 0);
    result = 31 * result + (myPorts != null ? myPorts.hashCode() : 0);
    result = 31 * result + (myInit != null ? myInit.hashCode() : 0);
    result = 31 * result + (myPrivileged != null ? myPrivileged.hashCode() : 0);
    result = 31 * result + (myCapAdd != null ? myCapAdd.hashCode() : 0);
    result = 31 * result + (myExtraHosts != null ? myExtraHosts.hashCode() : 0);
    result = 31 * result + (mySecurityOpt != null ? mySecurityOpt.hashCode() : 0);
    return result;
  }
}
