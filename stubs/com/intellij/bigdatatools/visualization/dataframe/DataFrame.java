// Stand-in for the charts plug-in's DataFrame: named columns of values, as a chart reads them.
package com.intellij.bigdatatools.visualization.dataframe;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

public record DataFrame(@NotNull Map<String, List<Object>> columns) {
}
