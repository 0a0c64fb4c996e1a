/*
 * Base for classifiers that turn a feature vector into one score per label in classes_ and load
 * their labels and weights from resources.
 */
package org.jetbrains.enry;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

abstract class Model {
    int features;
    String[] classes_;

    public Model(int features) {
        this.features = features;
        // Starts with no labels so classes_ is never null before loading.
        classes_ = new String[0];
    }

    @NotNull
    static String version() {
        // Forms part of every resource name loadNew builds, so it selects which model files are
        // read.
        return "v0.0.1";
    }

    abstract double[] predict(double[] x);

    abstract void readFromBinFile(String modelPath, int precision) throws IOException;
}
