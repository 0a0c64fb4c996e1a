// Stand-in for the host's coverage framework BaseCoverageSuite: a suite whose data its runner reads from its data file once asked.
package com.intellij.coverage;

import com.intellij.openapi.project.Project;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public abstract class BaseCoverageSuite implements CoverageSuite {
  private String myName;
  private CoverageFileProvider myCoverageDataFileProvider;
  private CoverageRunner myRunner;
  private ProjectData myCoverageData;

  public BaseCoverageSuite() {
  }

  public BaseCoverageSuite(String name, @Nullable CoverageFileProvider fileProvider, long lastCoverageTimeStamp, boolean coverageByTestEnabled,
                           boolean tracingEnabled, boolean trackTestFolders, CoverageRunner coverageRunner, @Nullable Project project) {
    // The time stamp, the three flags and the project are dropped, while the platform's suite
    // keeps them.
    myName = name;
    myCoverageDataFileProvider = fileProvider;
    myRunner = coverageRunner;
  }

  @Override
  public @Nullable ProjectData getCoverageData(@Nullable CoverageDataManager coverageManager) {
    if (myCoverageData == null && myRunner != null && myCoverageDataFileProvider != null) {
      String path = myCoverageDataFileProvider.getCoverageDataFilePath();
      if (path != null) myCoverageData = myRunner.loadCoverageData(new File(path), this);
    }
    return myCoverageData;
  }
}
