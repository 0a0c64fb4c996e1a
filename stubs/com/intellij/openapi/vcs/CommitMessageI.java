// Stand-in for the version control plug-in's CommitMessageI: a component that holds a commit message.
package com.intellij.openapi.vcs;

public interface CommitMessageI {
}
