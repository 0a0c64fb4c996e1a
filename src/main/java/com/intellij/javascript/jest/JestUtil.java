/*
 * Supports Jest run configurations in the IDE. A package descriptor built when the class loads
 * lists the packages that can run Jest, including Angular CLI installs that have the Jest builder
 * next to them. Run settings are saved to and read from XML: blank values are left out on write
 * and come back as empty strings on read. Other helpers find and check config files, paths and the
 * runner's bin file, add a delayed newline to watch-mode output, build test path regexes and send
 * notifications. The per-project Jest package path is kept in the project's PropertiesComponent,
 * not in the XML.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.interpreter.NodeInterpreterUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.testFramework.util.EscapeUtils;
import com.intellij.javascript.testing.JSTestRunnerUtil;
import com.intellij.javascript.testing.runScope.JsTestRunScope;
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind;
import com.intellij.json.JsonFileType;
import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers, and the private constructor stops anyone from creating an instance.
 */
public final class JestUtil {
    private static final Logger LOG = Logger.getInstance(JestUtil.class);
    public static final String JEST_PACKAGE_NAME = "jest";
    /**
     * The top-level key in package.json is the same text as the package name, and
     * checkRunConfiguration passes it when validating the package.
     */
    public static final String PACKAGE_JSON_TOP_LEVEL_KEY = JEST_PACKAGE_NAME;
    
    public static final String VUE_CLI_SERVICE = "@vue/cli-service";
    public static final String ANGULAR_CLI = "@angular/cli";
    
    static final String JEST_CLI_PACKAGE_NAME = "jest-cli";
    public static final NodePackageDescriptor PKG_DESCRIPTOR = createDescriptor();

    private static NodePackageDescriptor createDescriptor() {
        List<JestPkgInfo> packages = JestPackageProvider.getAllJestPackageInfos();
        final var descriptor = new NodePackageDescriptor(
                ContainerUtil.mapNotNull(packages, pkg -> pkg.getPackageName().equals(ANGULAR_CLI) ? null : pkg.getPackageName()),
                ContainerUtil.map2MapNotNull(packages,
                        info -> info.getRequiredDependency() != null ? Pair.create(info.getPackageName(), info.getRequiredDependency()) : null),
                JavaScriptBundle.message("jest.package.placeholder.text")) {
            @Override
            public @NotNull List<NodePackage> listAvailable(@NotNull Project project,
                                                            @Nullable NodeJsInterpreter interpreter,
                                                            @Nullable VirtualFile contextFileOrDirectory,
                                                            boolean directDependenciesInsideProject) {
                // Angular CLI installs are found through their own descriptor, because they only
                // count when the Jest builder sits beside them.
                final var angularCliList = new NodePackageDescriptor(ANGULAR_CLI).listAvailable(project, interpreter, contextFileOrDirectory,
                        directDependenciesInsideProject, true);
                final var result = new ArrayList<NodePackage>();
                for (NodePackage pkg : angularCliList) {
                    String path = pkg.getSystemIndependentPath();
                    // The sibling path comes from swapping the package-name suffix, so
                    // ".../node_modules/@angular/cli" becomes
                    // ".../node_modules/@angular-builders/jest". The install is kept only if that
                    // path exists on disk.
                    path = StringUtil.trimEnd(path, ANGULAR_CLI) + "@angular-builders/jest";
                    if (LocalFileSystem.getInstance().findFileByPath(path) != null) {
                        result.add(pkg);
                    }
                }
                // The qualifying Angular CLI installs are listed first, then whatever the base
                // descriptor finds.
                result.addAll(super.listAvailable(project, interpreter, contextFileOrDirectory, directDependenciesInsideProject));
                return result;
            }
        };
        return descriptor;
    }
    
    /**
     * getTestLocationPath strips this prefix from a test proxy's location URL before splitting the
     * rest into a path.
     */
    private static final String TEST_PROTOCOL_PREFIX = "test://";
    
    private static final String TAG__CONFIG_FILE = "config-file";
    private static final String TAG__NODE_INTERPRETER = "node-interpreter";
    private static final String TAG__NODE_OPTIONS = "node-options";
    private static final String TAG__JEST_PACKAGE = "jest-package";
    /**
     * This is a project property key, not an XML tag; getPackagePath and setPackagePath read and
     * write it.
     */
    private static final String KEY__JEST_PACKAGE_DIR = "nodejs.jest.jest_package";
    private static final String TAG__WORKING_DIR = "working-dir";
    private static final String TAG__JEST_OPTIONS = "jest-options";
    
    public static final String CONFIG_PREFIX = "jest.config";

    private static final List<String> EXTENSIONS = List.of(
       ".js", ".ts", ".mjs", ".cjs", ".json"
    );

    /**
     * Gives five default names, "jest.config.js" through "jest.config.json", one for each
     * extension in order.
     */
    static final List<String> DEFAULT_CONFIG_FILE_NAMES = List.copyOf(ContainerUtil.map(EXTENSIONS, ext -> CONFIG_PREFIX + ext));

    private JestUtil() {
    }
    
    @NotNull
    public static JestRunSettings readXml(@NotNull Element element) {
        final JestRunSettings.Builder builder = new JestRunSettings.Builder();
        builder.setConfigFilePath(readValue(element, TAG__CONFIG_FILE));
        String interpreterRefName = JDOMExternalizerUtil.readCustomField(element, TAG__NODE_INTERPRETER);
        builder.setInterpreterRef(NodeJsInterpreterRef.create(interpreterRefName));
        builder.setNodeOptions(readValue(element, TAG__NODE_OPTIONS));
        String pkg = JDOMExternalizerUtil.readCustomField(element, TAG__JEST_PACKAGE);
        if (pkg != null && !pkg.isEmpty()) {
            builder.setJestPackage(PKG_DESCRIPTOR.createPackage(pkg));
        }
        builder.setWorkingDir(readValue(element, TAG__WORKING_DIR));
        builder.setJestOptions(readValue(element, TAG__JEST_OPTIONS));
        builder.setEnvData(EnvironmentVariablesData.readExternal(element));
        builder.setScope(JsTestRunScope.readExternal(element));
        return builder.build();
    }
    
    @NotNull
    private static String readValue(@NotNull Element element, @NotNull String key) {
        return StringUtil.notNullize(JDOMExternalizerUtil.readCustomField(element, key));
    }
    
    /**
     * Null or empty values write no tag at all, which readValue turns back into an empty string,
     * so empty and absent come out the same after a save and load.
     */
    private static void writeValue(@NotNull Element element, @NotNull String tagName, @Nullable String value) {
        if (value != null && !value.isEmpty()) {
            JDOMExternalizerUtil.writeCustomField(element, tagName, value);
        }
    }

    public static void writeXml(@NotNull Element element, @NotNull JestRunSettings settings) {
        // The config path is stored system-independent, and a blank or whitespace-only path is not
        // written.
        if (!StringUtil.isEmptyOrSpaces(settings.getConfigFileSystemDependentPath())) {
            writeValue(element, TAG__CONFIG_FILE, FileUtil.toSystemIndependentName(settings.getConfigFileSystemDependentPath()));
        }
        writeValue(element, TAG__NODE_INTERPRETER, settings.getInterpreterRef().getReferenceName());
        writeValue(element, TAG__NODE_OPTIONS, settings.getNodeOptions());
        if (settings.getJestPackage() != null) {
            writeValue(element, TAG__JEST_PACKAGE, settings.getJestPackage().getSystemIndependentPath());
        }
        writeValue(element, TAG__WORKING_DIR, settings.getWorkingDirSystemIndependentPath());
        if (StringUtil.isNotEmpty(settings.getJestOptions())) {
            writeValue(element, TAG__JEST_OPTIONS, settings.getJestOptions());
        }
        // Environment data and scope write their own elements, matching what readXml reads back.
        settings.getEnvData().writeExternal(element);
        settings.getScope().writeExternal(element);
    }

    @NotNull
    public static List<VirtualFile> listPossibleConfigFilesInProject(@NotNull Project project) {
        final GlobalSearchScope contentScope = ProjectScope.getContentScope(project);
        // Searches project content but not library roots. JSLibraryUtil below also drops files
        // that look like library code even when they sit in content roots.
        final GlobalSearchScope scope =
                contentScope.intersectWith(GlobalSearchScope.notScope(ProjectScope.getLibrariesScope(project)));
        final List<VirtualFile> result = new ArrayList<>();
        for (FileType type : new FileType[]{JsonFileType.INSTANCE, JavaScriptFileType.INSTANCE,
                                            TypeScriptFileType.INSTANCE, ES6FileType.INSTANCE}) {
            Collection<VirtualFile> files =
                    FileTypeIndex.getFiles(type, scope);
            for (VirtualFile file : files) {
                if (file.isValid() && !file.isDirectory() && isJestConfigFile(file.getNameSequence()) &&
                    !JSLibraryUtil.isProbableLibraryFile(file)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * @param fileName to check
     * @return true if fileName is a valid jest config file name
     */
    public static boolean isJestConfigFile(@NotNull final CharSequence fileName) {
        // Finds the first extension the name ends with. Without a match only the exact name
        // "jest.config" passes, through the check at the end.
        final String extension = ContainerUtil.find(EXTENSIONS, ext -> StringUtil.endsWith(fileName, ext));
        if (extension != null) {
            final String prefix = "jest";
            final String suffix = "config";
            final String delimiter = ".-_";
            // Needs "jest", a delimiter, then "config" plus the extension at the end. For
            // "jest.config.js" the minimum length is 4+1+6+3=14, and both delimiter checks land on
            // index 4, so a single '.' covers both. "jest.unit.config.ts" passes with delimiters
            // at index 4 and 9, while "jestconfig.js" fails.
            if (fileName.length() >= prefix.length() + 1 + suffix.length() + extension.length()
                && Strings.startsWith(fileName, 0, prefix)
                && Strings.startsWith(fileName, fileName.length() - suffix.length() - extension.length(), suffix)
                && Strings.containsChar(delimiter, fileName.charAt(prefix.length()))
                && Strings.containsChar(delimiter, fileName.charAt(fileName.length() - suffix.length() - extension.length() - 1))) {
                return true;
            }
        }
        return StringUtil.equals(fileName, CONFIG_PREFIX);
    }
    
    @NotNull
    public static NodePackage getJestPackage(@NotNull Project project) {
        // An unset project property becomes an empty path before the package is created, so this
        // method never passes null on.
        String packagePath = getPackagePath(project);
        return PKG_DESCRIPTOR.createPackage(StringUtil.notNullize(packagePath));
    }

    public static void setJestPackage(@NotNull Project project, @NotNull NodePackage jestPackage) {
        setPackagePath(project, jestPackage.getSystemIndependentPath());
    }

    private static void setPackagePath(@NotNull Project project, @NotNull String value) {
        final PropertiesComponent component = PropertiesComponent.getInstance(project);
        component.setValue(KEY__JEST_PACKAGE_DIR, value);
    }

    @Nullable
    private static String getPackagePath(@NotNull Project project) {
        final PropertiesComponent component = PropertiesComponent.getInstance(project);
        return component.getValue(KEY__JEST_PACKAGE_DIR);
    }
    
    @NotNull
    public static File getJestMainJsFile(@NotNull NodePackage pkg) throws ExecutionException {
        final String pkgName = pkg.getName();
        JestPkgInfo info = JestPackageProvider.findJestPackageInfo(pkgName);
        if (info != null) {
            // Tries the bin path known for this package name first, and uses it only if it is an
            // existing regular file.
            File bin = new File(pkg.getSystemDependentPath(), info.getBinFilePath());
            if (Files.isRegularFile(bin.toPath())) {
                return bin;
            }
        }
        // Otherwise guesses the binary name from the package's own metadata. If no bin file is
        // found either, an ExecutionException is thrown with the package name.
        final String binaryName = PackageJsonUtil.guessDefaultBinaryNameOfDependency(pkg);
        File binFile = pkg.findBinFile(binaryName, null);
        if (binFile != null) {
            return binFile;
        }

        throw new ExecutionException(JavaScriptBundle.message("jest.cannot.find.bin.file.for.package.dialog.message", pkgName));
    }

    public static void checkRunConfiguration(@NotNull JestRunConfiguration configuration) throws RuntimeConfigurationException {
        final JestRunSettings settings = configuration.getRunSettings();
        // Checks run in this order and the first failure is thrown: config file (only when set),
        // working directory, interpreter, Jest package, then the scope-specific checks below.
        if (!StringUtil.isEmptyOrSpaces(settings.getConfigFileSystemDependentPath())) {
            validatePath(false, "configuration file", settings.getConfigFileSystemDependentPath());
        }
        validatePath(true, "working directory", settings.getWorkingDirSystemDependentPath());
        NodeInterpreterUtil.checkForRunConfiguration(settings.getInterpreterRef().resolve(configuration.getProject()));
        configuration.getJestPackage().validateForRunConfiguration(PACKAGE_JSON_TOP_LEVEL_KEY);
        validatePath(true, "working directory", settings.getWorkingDirSystemDependentPath());
        final JsTestRunScope scope = settings.getScope();
        final JsTestRunScopeKind scopeKind = scope.getKind();
        if (scopeKind == JsTestRunScopeKind.TEST_FILE || scopeKind == JsTestRunScopeKind.SUITE || scopeKind == JsTestRunScopeKind.TEST) {
            String testFilePath = settings.getTestFileSystemDependentPathAndExpandMacros();
            // When macro expansion changes the path, the file check is skipped, because a path
            // with macros cannot be checked as written.
            if (testFilePath.equals(settings.getTestFileSystemDependentPath())) {
                validatePath(false, "test file", testFilePath);
            }
            // Suite and test scopes also need at least one test name. A test-file scope needs
            // none.
            if (scopeKind == JsTestRunScopeKind.SUITE && scope.getTestNames().isEmpty()) {
                throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.unspecified.suite.name"));
            } else if (scopeKind == JsTestRunScopeKind.TEST && scope.getTestNames().isEmpty()) {
                throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.unspecified.test.name"));
            }
        }
    }

    private static void validatePath(boolean shouldBeDirectory, @NotNull String pathLabelName, @Nullable String path) throws RuntimeConfigurationException {
        if (StringUtil.isEmptyOrSpaces(path)) {
            throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.unspecified", pathLabelName));
        }
        final File file = new File(path);
        // A relative path gets the same "no such" message as a missing one.
        if (!file.isAbsolute()) {
            throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.no.such", pathLabelName));
        }
        // A directory is wanted for the working directory and a regular file for the config and
        // test files.
        final boolean exists = shouldBeDirectory ? file.isDirectory() : file.isFile();
        if (!exists) {
            throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.no.such", pathLabelName));
        }
    }

    public static boolean isReactScriptsFamilyPackage(@NotNull NodePackage pkg) {
        JestPkgInfo info = JestPackageProvider.findJestPackageInfo(pkg.getName());
        if (info != null) {
            return info.isReactScriptsFamily();
        }
        // For package names with no known info, the package counts as react-scripts style when it
        // has a scripts/test.js file.
        return new File(pkg.getSystemDependentPath(), "scripts/test.js").isFile();
    }

    /**
     * Once the watch usage line has been fully printed to stdout, sends an empty line
     * after a short delay so that the trailing output gets flushed to the test runner service.
     */
    public static void emitNewLineToFlushTrailingOutput(@NotNull ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessAdapter() {
            // myInd counts how many characters of this line the stdout chunks seen so far have
            // matched in a row. For example, chunks "Watch Usage: " and "Press w to show more."
            // bring it to 34, the full length.
            private static final String LINE = "Watch Usage: Press w to show more.";
            private Alarm myAlarm;
            private int myInd = 0;
            
            @Override
            public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                if (ProcessOutputType.isStdout(outputType)) {
                    // Any new stdout text cancels a pending newline, so the newline is sent only
                    // when the usage line is the last output for 100 ms.
                    disposeAlarm();
                    final String text = event.getText();
                    // regionMatches fails if the chunk runs past the end of the line, so a chunk
                    // with a trailing line break or extra text resets the count. That chunk is not
                    // checked again from index 0.
                    if (LINE.regionMatches(myInd, text, 0, text.length())) {
                        myInd += text.length();
                        if (myInd == LINE.length()) {
                            // Once the whole line has matched, a single newline is queued as
                            // stdout after 100 ms, and the alarm is disposed after it fires.
                            final Alarm alarm = new Alarm();
                            alarm.addRequest(() -> {
                                processHandler.notifyTextAvailable("\n", outputType);
                                disposeAlarm();
                            }, 100);
                            myAlarm = alarm;
                        }
                    } else {
                        myInd = 0;
                    }
                }
            }
            
            private void disposeAlarm() {
                if (myAlarm != null) {
                    Disposer.dispose(myAlarm);
                    myAlarm = null;
                }
            }
        });
    }
    
    @NotNull
    public static String resolveFilePath(@NotNull String filePath) {
        try {
            final Path path = Paths.get(filePath);
            // toRealPath follows symlinks and needs the path to exist. An IOException, such as a
            // missing file, returns the input unchanged and logs it only at debug level.
            final Path realPath = path.toRealPath();
            return realPath.toString();
        }
        catch (IOException e) {
            LOG.debug(e);
            return filePath;
        }
    }
    
    @NotNull
    public static String createTestPathPattern(@NotNull String testFilePath, boolean directory) {
        // Only a file pattern ends in "$", so a directory pattern also matches every path below
        // it.
        final String endPattern = directory ? "" : "$";
        if (SystemInfo.isWindows) {
            // Backslashes become NUL before escaping so the escaper leaves them alone, then NUL
            // becomes '.', which matches either separator. For a directory, "dir\spec" becomes
            // "^dir.spec".
            final String pattern = "^" + JSTestRunnerUtil.escapeJavaScriptRegexp(testFilePath.replace('\\', '\0')) + endPattern;
            return pattern.replace('\0', '.');
        }
        else {
            return "^" + JSTestRunnerUtil.escapeJavaScriptRegexp(testFilePath) + endPattern;
        }
    }

    @Nullable
    public static List<String> getTestLocationPath(@NotNull AbstractTestProxy proxy) {
        final String locationUrl = proxy.getLocationUrl();
        if (locationUrl != null && locationUrl.startsWith(TEST_PROTOCOL_PREFIX)) {
            final String locationPath = locationUrl.substring(TEST_PROTOCOL_PREFIX.length());
            return EscapeUtils.split(locationPath, '.');
        }
        return null;
    }

    @Nullable
    public static VirtualFile findContextFile(@NotNull JestRunSettings settings) {
        // The config file wins when it resolves. An empty or relative config path gives null here
        // and the search falls through.
        VirtualFile f = findFile(settings.getConfigFileSystemDependentPath());
        if (f != null) return f;
        
        final JsTestRunScope scope = settings.getScope();
        // Test-file and directory scopes use their own path. Suite, test and any other scope fall
        // back to the working directory.
        if (scope.getKind() == JsTestRunScopeKind.TEST_FILE) {
            return findFile(scope.getTestFilePath());
        }
        else if (scope.getKind() == JsTestRunScopeKind.DIRECTORY) {
            return findFile(scope.getTestDirectoryPath());
        }
        else return findFile(settings.getWorkingDirSystemDependentPath());
    }

    @Nullable
    private static VirtualFile findFile(@NotNull String path) {
        // Only absolute paths are looked up, and a relative path gives null without touching the
        // file system.
        return FileUtil.isAbsolute(path) ? LocalFileSystem.getInstance().findFileByPath(path) : null;
    }

    public static boolean isJestOrJestCliPackage(@NotNull String packageName) {
        return JEST_PACKAGE_NAME.equals(packageName) || JEST_CLI_PACKAGE_NAME.equals(packageName);
    }

    public static void notify(@NotNull Project project,
                              @NotNull @NlsContexts.NotificationTitle String title,
                              @NotNull @NlsContexts.NotificationContent String content,
                              @NotNull NotificationType notificationType) {
        // The group is looked up by this id. If it is not registered, the error is logged and the
        // notification is dropped.
        final NotificationGroup jestNotificationGroup =
                NotificationGroupManager.getInstance().getNotificationGroup("Jest test runner");
        if (jestNotificationGroup == null) {
            LOG.error("Cannot find \"Jest test runner\" notification group");
            return;
        }
        jestNotificationGroup.createNotification(title, content, notificationType).notify(project);
    }

}
