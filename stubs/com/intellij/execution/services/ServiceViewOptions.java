// Stand-in for the Services view's ServiceViewOptions: how the view is currently arranged.
package com.intellij.execution.services;

public interface ServiceViewOptions {
}
