// Stand-in for the PHP plug-in's ComposerInstalledPackagesService: the packages Composer installed for a composer.json, read from its vendor/composer/installed.json.
package com.jetbrains.php.composer.actions.update;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ComposerInstalledPackagesService {
  public record InstalledPackage(@NotNull String name, @NotNull String version) {
  }

  private final Path composerFolder;

  private ComposerInstalledPackagesService(@NotNull Path composerFolder) {
    this.composerFolder = composerFolder;
  }

  /**
   * The service of the composer.json nearest above the file, or null when no folder above it holds one.
   */
  public static @Nullable ComposerInstalledPackagesService getInstance(@NotNull Project project, @NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    for (VirtualFile folder = virtualFile == null ? null : virtualFile.getParent(); folder != null; folder = folder.getParent()) {
      Path path = Path.of(folder.getPath());
      if (Files.isRegularFile(path.resolve("composer.json"))) return new ComposerInstalledPackagesService(path);
    }
    return null;
  }

  /**
   * The packages installed for the composer.json in the project's base folder (none without one).
   */
  public static @NotNull List<InstalledPackage> getAllInstalledPackages(@NotNull Project project) {
    String basePath = project.getBasePath();
    if (basePath == null || !Files.isRegularFile(Path.of(basePath, "composer.json"))) return List.of();
    List<InstalledPackage> packages = new ArrayList<>();
    new ComposerInstalledPackagesService(Path.of(basePath)).getPackageToCurrentVersion().forEach((name, version) -> packages.add(new InstalledPackage(name, version)));
    return packages;
  }

  /**
   * Package name to installed version, in the order of installed.json (Composer 2's {"packages": [...]} or Composer 1's plain list);
   * empty before the first install.
   */
  public @NotNull Map<String, String> getPackageToCurrentVersion() {
    Path installed = composerFolder.resolve("vendor/composer/installed.json");
    Map<String, String> result = new LinkedHashMap<>();
    if (!Files.isRegularFile(installed)) return result;
    try {
      JsonNode root = new ObjectMapper().readTree(installed.toFile());
      JsonNode packages = root.isArray() ? root : root.path("packages");
      for (JsonNode each : packages) {
        if (each.hasNonNull("name")) result.put(each.get("name").asText(), each.path("version").asText(""));
      }
    }
    catch (IOException e) {
      return result;
    }
    return result;
  }
}
