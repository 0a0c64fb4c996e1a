// Stand-in for the host's coverage framework CoverageAnnotator: the coverage texts of files and folders in the project view.
package com.intellij.coverage;

public interface CoverageAnnotator {
}
