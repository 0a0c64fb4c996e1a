/*
 * Holds the immutable settings of an npm run configuration and converts them to and from an XML
 * element. Instances are made from a Builder, obtained fresh from builder() or seeded from an
 * existing instance by toBuilder(), so a change means copying into a builder, setting fields and
 * building again. writeExternal stores each setting as a custom field under the given parent. It
 * leaves out empty strings, the script list unless the command is RUN_SCRIPT, and the
 * project-default package manager. readExternal reads the fields back, keeping the Builder
 * defaults for anything absent or unreadable.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmRunSettings {

  private static final String TAG_PACKAGE_JSON_PATH = "package-json";
  private static final String TAG_COMMAND = "command";
  private static final String TAG_SCRIPTS = "scripts";
  private static final String TAG_SCRIPT = "script";
  private static final String TAG_ARGUMENTS = "arguments";
  private static final String TAG_NODE_INTERPRETER = "node-interpreter";
  private static final String TAG_NODE_OPTIONS = "node-options";
  private static final String TAG_PACKAGE_MANAGER = "package-manager";

  /**
   * Stored with forward slashes; this is the form written to XML, and the system-dependent field
   * below is always derived from it.
   */
  private final @NotNull String myPackageJsonSystemIndependentPath;
  private final @NotNull String myPackageJsonSystemDependentPath;
  private final @NotNull NpmCommand myCommand;
  private final @NotNull List<@NlsSafe String> myScriptNames;
  private final @NotNull @NlsSafe String myArguments;
  private final @NotNull NodeJsInterpreterRef myInterpreterRef;
  private final @NotNull @NlsSafe String myNodeOptions;
  private final @NotNull NodePackageRef myPackageManagerPackageRef;
  private final @NotNull EnvironmentVariablesData myEnvData;

  public NpmRunSettings(@NotNull Builder builder) {
    // Normalising first makes both fields agree whatever separators the builder held; on Windows,
    // for example, "C:\proj\package.json" becomes "C:/proj/package.json" here and is turned back
    // to backslashes on the next line.
    myPackageJsonSystemIndependentPath = FileUtil.toSystemIndependentName(builder.myPackageJsonPath);
    myPackageJsonSystemDependentPath = FileUtil.toSystemDependentName(myPackageJsonSystemIndependentPath);
    myCommand = builder.myCommand;
    // The list is shared with the builder rather than copied; it is unmodifiable whenever it came
    // from setScriptNames or the Builder default.
    myScriptNames = builder.myScriptNames;
    myArguments = builder.myArguments;
    myInterpreterRef = builder.myInterpreterRef;
    myNodeOptions = builder.myNodeOptions;
    myPackageManagerPackageRef = builder.myPackageManagerPackageRef;
    myEnvData = builder.myEnvData;
  }

  public @NotNull @NlsSafe String getPackageJsonSystemIndependentPath() {
    return myPackageJsonSystemIndependentPath;
  }

  public @NotNull @NlsSafe String getPackageJsonSystemDependentPath() {
    return myPackageJsonSystemDependentPath;
  }

  public @NotNull NpmCommand getCommand() {
    return myCommand;
  }

  public @NotNull List<@NlsSafe String> getScriptNames() {
    return myScriptNames;
  }

  public @NotNull @NlsSafe String getArguments() {
    return myArguments;
  }

  public @NotNull NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  public @NotNull @NlsSafe String getNodeOptions() {
    return myNodeOptions;
  }

  public @NotNull NodePackageRef getPackageManagerPackageRef() {
    return myPackageManagerPackageRef;
  }

  public @NotNull EnvironmentVariablesData getEnvData() {
    return myEnvData;
  }

  /**
   * The builder gets this instance's field values, so editing and building it yields a new
   * instance and leaves this one as it was.
   */
  public @NotNull Builder toBuilder() {
    return new Builder(this);
  }

  public static @NotNull Builder builder() {
    return new Builder();
  }

  public void writeExternal(@NotNull Element parent) {
    // An empty path is omitted; readExternal turns the missing field back into "" via notNullize,
    // so the round trip keeps the value.
    if (!myPackageJsonSystemIndependentPath.isEmpty()) {
      JDOMExternalizerUtil.writeCustomField(parent, TAG_PACKAGE_JSON_PATH, myPackageJsonSystemIndependentPath);
    }
    // The command is always written, so a stored configuration never falls back to the default
    // command unless the stored string cannot be parsed.
    JDOMExternalizerUtil.writeCustomField(parent, TAG_COMMAND, getNpmCommandString(myCommand));
    writeScripts(parent);
    if (!myArguments.isEmpty()) {
      JDOMExternalizerUtil.writeCustomField(parent, TAG_ARGUMENTS, myArguments);
    }
    // The interpreter is saved only by its reference name and rebuilt on read with
    // NodeJsInterpreterRef.create.
    JDOMExternalizerUtil.writeCustomField(parent, TAG_NODE_INTERPRETER, myInterpreterRef.getReferenceName());
    if (!myNodeOptions.isEmpty()) {
      JDOMExternalizerUtil.writeCustomField(parent, TAG_NODE_OPTIONS, myNodeOptions);
    }
    // The project-default package manager is not written; readExternal treats an absent field as
    // that same default.
    if (!NpmUtil.isProjectPackageManagerPackageRef(myPackageManagerPackageRef)) {
      JDOMExternalizerUtil.writeCustomField(parent, TAG_PACKAGE_MANAGER, myPackageManagerPackageRef.getIdentifier());
    }
    // Environment variables are written into the same parent element, alongside the custom fields
    // above.
    myEnvData.writeExternal(parent);
  }

  /**
   * RUN_SCRIPT is stored as its CLI option, and every other constant as its lower-cased enum name,
   * so a constant named FOO is stored as "foo".
   */
  private static @NotNull String getNpmCommandString(@NotNull NpmCommand command) {
    if (command == NpmCommand.RUN_SCRIPT) {
      return NpmCommand.RUN_SCRIPT.getCliOption();
    }
    else {
      return StringUtil.toLowerCase(command.name());
    }
  }

  /**
   * Inverse of getNpmCommandString. The CLI option is checked first because it need not match the
   * upper-cased enum name. Any other string is upper-cased and looked up, so "foo" resolves to
   * FOO.
   */
  private static @Nullable NpmCommand getNpmCommand(@Nullable String npmCommandString) {
    if (StringUtil.isEmptyOrSpaces(npmCommandString)) {
      return null;
    }

    if (NpmCommand.RUN_SCRIPT.getCliOption().equals(npmCommandString)) {
      return NpmCommand.RUN_SCRIPT;
    }

    try {
      return NpmCommand.valueOf(StringUtil.toUpperCase(npmCommandString));
    }
    catch (IllegalArgumentException e) {
      // An unknown name yields null, and readExternal then keeps the Builder's RUN_SCRIPT default.
      return null;
    }
  }

  /**
   * Script names are written only for RUN_SCRIPT, so names set alongside any other command are not
   * persisted.
   */
  private void writeScripts(@NotNull Element parent) {
    if (NpmCommand.RUN_SCRIPT == myCommand) {
      Element scriptsElement = new Element(TAG_SCRIPTS);
      JDOMExternalizerUtil.addChildrenWithValueAttribute(scriptsElement, TAG_SCRIPT, myScriptNames);
      parent.addContent(scriptsElement);
    }
  }

  public static @NotNull NpmRunSettings readExternal(@NotNull Element parent) {
    Builder builder = new Builder();
    builder.setPackageJsonPath(StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(parent, TAG_PACKAGE_JSON_PATH)));
    NpmCommand command = getNpmCommand(JDOMExternalizerUtil.readCustomField(parent, TAG_COMMAND));
    // A missing, blank or unrecognised command leaves the Builder default of RUN_SCRIPT.
    if (command != null) builder.setCommand(command);
    builder.setScriptNames(readScripts(parent));
    builder.setArguments(StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(parent, TAG_ARGUMENTS)));
    String interpreterRefName = JDOMExternalizerUtil.readCustomField(parent, TAG_NODE_INTERPRETER);
    // Without a stored interpreter name, the Builder's project interpreter reference stays in
    // place.
    if (interpreterRefName != null) {
      builder.setInterpreterRef(NodeJsInterpreterRef.create(interpreterRefName));
    }
    builder.setNodeOptions(StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(parent, TAG_NODE_OPTIONS)));
    String packageManagerReferenceName = JDOMExternalizerUtil.readCustomField(parent, TAG_PACKAGE_MANAGER);
    // Mirrors writeExternal: only a non-default package manager was written, so absence means the
    // project default.
    builder.setPackageManagerPackageRef(
      packageManagerReferenceName == null
      ? NpmUtil.createProjectPackageManagerPackageRef()
      : NpmUtil.DESCRIPTOR.createPackageRef(packageManagerReferenceName)
    );
    builder.setEnvData(EnvironmentVariablesData.readExternal(parent));

    // Missing string fields were already turned into "" above, so the built settings never hold
    // null.
    return builder.build();
  }

  /**
   * Returns an empty list when the scripts element is absent, for example when the stored command
   * was not RUN_SCRIPT.
   */
  private static @NotNull List<String> readScripts(@NotNull Element parent) {
    Element tasksElement = parent.getChild(TAG_SCRIPTS);
    if (tasksElement == null) {
      return Collections.emptyList();
    }
    return JDOMExternalizerUtil.getChildrenValueAttributes(tasksElement, TAG_SCRIPT);
  }

  /**
   * Mutable holder whose field initialisers are the values a fresh configuration gets; each setter
   * returns this so calls can be chained.
   */
  public static final class Builder {
    private @NotNull String myPackageJsonPath = "";
    private @NotNull NpmCommand myCommand = NpmCommand.RUN_SCRIPT;
    private @NotNull List<@NlsSafe String> myScriptNames = List.of();
    private @NotNull @NlsSafe String myArguments = "";
    private @NotNull NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.createProjectRef();
    private @NotNull @NlsSafe String myNodeOptions = "";
    private @NotNull NodePackageRef myPackageManagerPackageRef = NpmUtil.createProjectPackageManagerPackageRef();
    private @NotNull EnvironmentVariablesData myEnvData = EnvironmentVariablesData.DEFAULT;

    private Builder() {
    }

    private Builder(@NotNull NpmRunSettings copy) {
      // Only the system-independent path is copied; the NpmRunSettings constructor re-derives the
      // system-dependent form on build.
      myPackageJsonPath = copy.myPackageJsonSystemIndependentPath;
      myCommand = copy.myCommand;
      myScriptNames = copy.myScriptNames;
      myArguments = copy.myArguments;
      myInterpreterRef = copy.myInterpreterRef;
      myNodeOptions = copy.myNodeOptions;
      myPackageManagerPackageRef = copy.myPackageManagerPackageRef;
      myEnvData = copy.myEnvData;
    }

    public @NotNull Builder setPackageJsonPath(@NotNull String packageJsonPath) {
      myPackageJsonPath = packageJsonPath;
      return this;
    }

    public @NotNull Builder setCommand(@NotNull NpmCommand command) {
      myCommand = command;
      return this;
    }

    public @NotNull Builder setScriptNames(@NotNull List<String> scriptNames) {
      // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
      // leak into built settings; it throws NullPointerException if any element is null.
      myScriptNames = List.copyOf(scriptNames);
      return this;
    }

    public @NotNull Builder setArguments(@NotNull String arguments) {
      myArguments = arguments;
      return this;
    }

    public @NotNull Builder setInterpreterRef(@NotNull NodeJsInterpreterRef interpreterRef) {
      myInterpreterRef = interpreterRef;
      return this;
    }

    public @NotNull Builder setNodeOptions(@NotNull String nodeOptions) {
      myNodeOptions = nodeOptions;
      return this;
    }

    public @NotNull Builder setPackageManagerPackageRef(@NotNull NodePackageRef packageManagerPackageRef) {
      myPackageManagerPackageRef = packageManagerPackageRef;
      return this;
    }

    public @NotNull Builder setEnvData(@NotNull EnvironmentVariablesData envData) {
      myEnvData = envData;
      return this;
    }

    /**
     * Each call creates a new instance from the current field values, so the builder can be
     * changed and built again.
     */
    public @NotNull NpmRunSettings build() {
      return new NpmRunSettings(this);
    }
  }
}
