// Stand-in for the host platform's ViewSettings: the options a project-view tree is shown with.
package com.intellij.ide.projectView;

public interface ViewSettings {
}
