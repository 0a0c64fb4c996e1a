// Stand-in for the data-grid plug-in's DataExtractorFactory: one way of turning grid rows into text (CSV, JSON, SQL inserts, ...).
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

public interface DataExtractorFactory {
  @NotNull String getName();
}
