/*
 * Creates run configurations for a project and makes each new one the selected configuration.
 * npmConfiguration runs a package.json script, and debugConfiguration opens a JavaScript debug
 * session against a localhost port.
 */
package com.intellij.javascript;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfigurationBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import java.util.Map;

public final class CreateRunConfigurationUtil {
    private static final String DEBUG_APPLICATION = "Debug Application";
    private static final String LOCALHOST = "http://localhost:";
    private static final String RUN_SCRIPT = "run-script";
    private static final String URI = "uri";
    private static final String JSDEBUG = "jsdebug";
    private static final String NPM = "npm";

    public static void npmConfiguration(Project project, String command) {
        RunManager runManager = RunManager.getInstance(project);
        // Only a package.json directly under the project base directory is used; if there is none,
        // the method does nothing.
        VirtualFile packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(project.getBaseDir());
        if (packageJsonFile != null) {

            // The configuration is named "npm <command>" and passes the command as the run-script
            // option, so command "start" gives "npm start".
            final RunnerAndConfigurationSettings startConfiguration = new NpmRunConfigurationBuilder(project)
                    .createRunConfiguration(NPM + " " + command, null, packageJsonFile.getPath(), Map.of(RUN_SCRIPT, command));
            runManager.setSelectedConfiguration(startConfiguration);
        }
    }

    public static void debugConfiguration(Project project, int port) {

        RunManager runManager = RunManager.getInstance(project);
        // The builder is looked up by the "jsdebug" name and may be null, in which case nothing is
        // created.
        JSRunConfigurationBuilder runConfigurationBuilder = JSRunConfigurationBuilder.getForName(JSDEBUG, project);
        ObjectUtils.doIfNotNull(runConfigurationBuilder, buildFor ->
                ObjectUtils.notNull(null, () -> {
                    RunnerAndConfigurationSettings debugConfiguration = buildFor.createRunConfiguration(
                            DEBUG_APPLICATION,
                            project.getBaseDir(),
                            null,
                            Map.of(URI, LOCALHOST + port)
                    );
                    runManager.setSelectedConfiguration(debugConfiguration);

                    return debugConfiguration;
                }));
    }
}
