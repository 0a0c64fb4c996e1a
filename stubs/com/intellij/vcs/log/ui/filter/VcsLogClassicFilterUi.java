// Stand-in for the version control log's VcsLogClassicFilterUi: the filter models of the classic log filter bar, kept in the log view's properties.
package com.intellij.vcs.log.ui.filter;

import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcs.log.VcsLogFilterCollection;
import com.intellij.vcs.log.VcsLogDateFilter;
import com.intellij.vcs.log.VcsLogRootFilter;
import com.intellij.vcs.log.VcsLogStructureFilter;
import com.intellij.vcsUtil.VcsUtil;
import com.intellij.vcs.log.impl.MainVcsLogUiProperties;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public final class VcsLogClassicFilterUi {
  private VcsLogClassicFilterUi() {
  }

  /** A filter's values as the properties keep them under the filter's name. */
  public abstract static class FilterModel {
    private final String myFilterName;
    protected final MainVcsLogUiProperties myUiProperties;
    private @Nullable List<String> myValues;

    protected FilterModel(@NotNull String filterName, @NotNull MainVcsLogUiProperties properties) {
      myFilterName = filterName;
      myUiProperties = properties;
      updateFilterFromProperties();
    }

    public void updateFilterFromProperties() {
      myValues = myUiProperties.getFilterValues(myFilterName);
    }

    public @Nullable List<String> getValues() {
      return myValues;
    }

    public void setValues(@Nullable List<String> values) {
      myValues = values;
      myUiProperties.saveFilterValues(myFilterName, values);
      for (Runnable listener : mySetFilterListeners) listener.run();
    }

    /** The listener runs each time the filter is set. */
    public void addSetFilterListener(@NotNull Runnable runnable) {
      mySetFilterListeners.add(runnable);
    }

    private final List<Runnable> mySetFilterListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
  }

  public static class FileFilterModel extends FilterModel {
    private static final String DIR = "dir:";
    private static final String FILE = "file:";
    private final Set<VirtualFile> myRoots;

    public FileFilterModel(@NotNull Set<VirtualFile> roots, @NotNull MainVcsLogUiProperties properties, @Nullable VcsLogFilterCollection filters) {
      super(VcsLogFilterCollection.STRUCTURE_FILTER.getName(), properties);
      myRoots = roots;
    }

    public @NotNull Set<VirtualFile> getRoots() {
      return myRoots;
    }

    /** Keeps the paths ("dir:" or "file:" then the path) and the roots (their paths) of the pair in the properties; a missing half clears its values. */
    public void setFilter(@NotNull FilterPair<VcsLogStructureFilter, VcsLogRootFilter> filters) {
      VcsLogStructureFilter structureFilter = filters.getFilter1();
      VcsLogRootFilter rootFilter = filters.getFilter2();
      setValues(structureFilter == null ? null : structureFilter.getFiles().stream()
        .map(path -> (path.isDirectory() ? DIR : FILE) + path.getPath()).toList());
      myUiProperties.saveFilterValues(VcsLogFilterCollection.ROOT_FILTER.getName(), rootFilter == null ? null : rootFilter.getRoots().stream()
        .map(VirtualFile::getPath).toList());
    }

    /** The filter's paths as the properties keep them ("dir:" or "file:" then the path). */
    public static @NotNull List<String> getFilterValues(@NotNull VcsLogStructureFilter filter) {
      return filter.getFiles().stream().map(path -> (path.isDirectory() ? DIR : FILE) + path.getPath()).toList();
    }

    /** A saved path value ("dir:" or "file:" then the path) as a path. */
    public static @NotNull FilePath extractPath(@NotNull String path) {
      if (path.startsWith(DIR)) return VcsUtil.getFilePath(path.substring(DIR.length()), true);
      if (path.startsWith(FILE)) return VcsUtil.getFilePath(path.substring(FILE.length()), false);
      return VcsUtil.getFilePath(path, false);
    }
  }

  public static class DateFilterModel extends FilterModel {
    public DateFilterModel(@NotNull MainVcsLogUiProperties properties, @Nullable VcsLogFilterCollection filters) {
      super(VcsLogFilterCollection.DATE_FILTER.getName(), properties);
    }

    /** The filter's dates as the properties keep them: after, then before, in milliseconds since the epoch; empty for an open side. */
    public static @NotNull List<String> getDateValues(@NotNull VcsLogDateFilter filter) {
      return List.of(filter.getAfter() == null ? "" : String.valueOf(filter.getAfter().getTime()),
                     filter.getBefore() == null ? "" : String.valueOf(filter.getBefore().getTime()));
    }
  }
}
