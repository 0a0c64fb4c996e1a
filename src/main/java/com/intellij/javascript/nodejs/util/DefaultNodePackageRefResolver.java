/*
 * Resolves a NodePackageRef to a NodePackage, and locates a package directory from an executable
 * file. A ref that already carries a constant package is returned as is, and a project ref is
 * first dereferenced through the descriptor. Otherwise a downloadable interpreter resolves the ref
 * itself. For any other non-null interpreter, the ref is looked up by name in a cache that is
 * filled by doResolveRef. The cache is keyed only by name, so it is valid for one interpreter and
 * one external-changes count at a time.
 */
package com.intellij.javascript.nodejs.util;

import com.intellij.ide.SaveAndSyncHandler;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.download.DownloadableNodePackage;
import com.intellij.javascript.nodejs.interpreter.download.NodeJsDownloadableInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultNodePackageRefResolver implements NodePackageRefResolver {
  @Nullable private final Project myProject;
  @NotNull private final NodePackageDescriptor myDescriptor;
  @Nullable private final Supplier<? extends NodeJsInterpreter> myInterpreterSupplier;
  /**
   * Plain HashMap, guarded by its own monitor; entries are dropped whenever the interpreter or the
   * external-changes count differs from the last call.
   */
  private final Map<String, NodePackage> myCache = new HashMap<>();
  private volatile NodeJsInterpreter myLastInterpreter;
  private volatile long myLastExternalChangesCount;

  public DefaultNodePackageRefResolver(@Nullable Project project,
                                       @NotNull NodePackageDescriptor descriptor,
                                       @Nullable Supplier<? extends NodeJsInterpreter> interpreterSupplier) {
    myProject = project;
    myDescriptor = descriptor;
    myInterpreterSupplier = interpreterSupplier;
  }

  @Nullable
  @Override
  public NodePackage resolve(@NotNull NodePackageRef ref) {
    // A constant package short-circuits here, so the interpreter supplier is only called for refs
    // that need an interpreter.
    NodePackage refPackage = ref.getConstantPackage();
    if (refPackage != null) {
      return refPackage;
    }
    NodeJsInterpreter interpreter = myInterpreterSupplier != null ? myInterpreterSupplier.get() : null;
    return resolve(ref, interpreter);
  }

  @Override
  @Nullable
  public NodePackage resolve(@NotNull NodePackageRef ref, @Nullable NodeJsInterpreter interpreter) {
    if (myProject != null) {
      // Dereferencing comes before the constant check because a project ref may stand for a
      // constant package stored in the project settings.
      ref = myDescriptor.dereferenceIfProjectRef(myProject, ref);
    }
    NodePackage nodePackage = ref.getConstantPackage();
    if (nodePackage != null) {
      return nodePackage;
    }
    if (interpreter instanceof NodeJsDownloadableInterpreter) {
      return DownloadableNodePackage.resolvePackage((NodeJsDownloadableInterpreter)interpreter, ref);
    }
    if (interpreter == null) {
      return null;
    }
    // The count is read before taking the lock and compared inside it; any change since the
    // previous call invalidates every cached name.
    long externalChangesCount = SaveAndSyncHandler.getInstance().getExternalChangesTracker().getModificationCount();
    synchronized (myCache) {
      if (!interpreter.equals(myLastInterpreter) || myLastExternalChangesCount != externalChangesCount) {
        myCache.clear();
      }
      // The interpreter and count are recorded even when the name below is blank, so a blank-name
      // call still resets the cache baseline.
      myLastInterpreter = interpreter;
      myLastExternalChangesCount = externalChangesCount;
      String name = ref.getReferenceName();
      if (StringUtil.isEmptyOrSpaces(name)) {
        return null;
      }
      nodePackage = myCache.get(name);
      if (nodePackage == null) {
        // doResolveRef runs while the lock is held, so concurrent resolves for any name wait for
        // it.
        nodePackage = doResolveRef(interpreter, name);
        myCache.put(name, nodePackage);
      }
      return nodePackage;
    }
  }

  @Nullable
  protected NodePackage doResolveRef(@NotNull NodeJsInterpreter interpreter, @NotNull String referenceName) {
    // Subclasses override this to do the actual lookup; with this base version, every named ref
    // resolves to null.
    return null;
  }

  @Override
  public boolean isValidPackage(@NotNull NodePackageRef ref, @Nullable NodePackage pkg, @Nullable NodeJsInterpreter interpreter) {
    if (pkg == null) {
      return false;
    }
    // With a project, validity is checked against the project and the given interpreter; without
    // one, the package checks itself alone.
    return myProject != null ? pkg.isValid(myProject, interpreter) : pkg.isValid();
  }

  @Nullable
  public static File findPackageDir(@NotNull File exeFile) {
    // On Windows the executable sits either in the package directory or in its bin subfolder, e.g.
    // C:\tools\pkg\bin\tool.cmd gives C:\tools\pkg.
    if (SystemInfo.isWindows) {
      File packageDir = exeFile.getParentFile();
      if (packageDir != null && "bin".equalsIgnoreCase(packageDir.getName())) {
        packageDir = packageDir.getParentFile();
      }
      return isPackageDir(packageDir) ? packageDir : null;
    }
    else {
      // Elsewhere the grandparent is tried first, e.g. /opt/pkg/bin/tool gives /opt/pkg.
      File root = exeFile.getParentFile();
      root = root != null ? root.getParentFile() : null;
      if (isPackageDir(root)) {
        return root;
      }
      Path path = Paths.get(exeFile.toURI());
      Path realPath;
      try {
        realPath = path.toRealPath();
        // If the path is not a link, its real path has the same grandparent that already failed,
        // so there is nothing more to try.
        if (path.toString().equals(realPath.toString())) {
          return null;
        }
        root = new File(realPath.toString()).getParentFile();
        root = root != null ? root.getParentFile() : null;
        if (isPackageDir(root)) {
          return root;
        }
        if (root == null) {
          return null;
        }
        // As a last candidate, a libexec folder under the real grandparent is checked, e.g. real
        // /a/b/bin/tool tries /a/b and then /a/b/libexec.
        File libexec = new File(root, "libexec");
        return isPackageDir(libexec) ? libexec : null;
      }
      catch (IOException e) {
        // toRealPath throws when the file cannot be resolved, and that is treated as no package
        // directory.
        return null;
      }
    }
  }

  @Contract("null -> false")
  private static boolean isPackageDir(@Nullable File dir) {
    // A directory counts as a package only if it holds a regular file named package.json.
    return dir != null && new File(dir, "package.json").isFile();
  }
}
