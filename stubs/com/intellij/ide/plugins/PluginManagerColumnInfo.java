// Stand-in for the host platform's PluginManagerColumnInfo: a column of the plug-in table (here the name column).
package com.intellij.ide.plugins;

import com.intellij.util.ui.ColumnInfo;
import org.jetbrains.annotations.Nullable;

public class PluginManagerColumnInfo extends ColumnInfo<IdeaPluginDescriptor, String> {
  public static final int COLUMN_NAME = 0;

  private final int myColumnIdx;

  public PluginManagerColumnInfo(int columnIdx) {
    super(columnIdx == COLUMN_NAME ? "Name" : "");
    myColumnIdx = columnIdx;
  }

  @Override
  public @Nullable String valueOf(IdeaPluginDescriptor descriptor) {
    return myColumnIdx == COLUMN_NAME && descriptor != null ? descriptor.getName() : null;
  }
}
