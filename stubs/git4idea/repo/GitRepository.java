// Stand-in for the git plug-in's GitRepository: a repository root whose remotes are read with the git executable.
package git4idea.repo;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GitRepository implements com.intellij.dvcs.repo.Repository {
  private final Project myProject;
  private final VirtualFile myRoot;

  GitRepository(@NotNull Project project, @NotNull VirtualFile root) {
    myProject = project;
    myRoot = root;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull VirtualFile getRoot() {
    return myRoot;
  }

  /** The remotes of the repository's config ("git config --get-regexp remote\..*\.url"), in their order there. */
  public @NotNull Collection<GitRemote> getRemotes() {
    Map<String, List<String>> urls = new LinkedHashMap<>();
    try {
      // Each call runs git config and reads only the url entries, so these remotes carry no push
      // URLs or refspecs, which the plug-in's GitRemote takes from the parsed config.
      Process process = new ProcessBuilder("git", "config", "--get-regexp", "^remote\\..*\\.url$")
        .directory(new File(myRoot.getPath())).redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (process.waitFor() != 0) return List.of();
      for (String line : output.split("\n")) {
        int space = line.indexOf(' ');
        if (space < 0) continue;
        String key = line.substring(0, space);
        String name = key.substring("remote.".length(), key.length() - ".url".length());
        urls.computeIfAbsent(name, k -> new ArrayList<>()).add(line.substring(space + 1).trim());
      }
    }
    catch (IOException e) {
      return List.of();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return List.of();
    }
    List<GitRemote> remotes = new ArrayList<>();
    urls.forEach((name, remoteUrls) -> remotes.add(new GitRemote(name, remoteUrls)));
    return remotes;
  }
}
