/*
 * Detects the language of a source text with a character n-gram TF-IDF vectorizer that feeds a
 * multinomial naive Bayes classifier, both read from classpath resources. loadNew builds the
 * vocabulary and IDF weights first, sizes the model from that vocabulary, then reads the model's
 * labels and weights; load caches one such instance for the process. predict splits text into 1 to
 * 3 character n-grams, weights their counts by IDF, scores every class by log likelihood plus log
 * prior, and returns the best-scoring label. Vectorizer and model share only the feature index
 * order fixed by the vocabulary resource.
 */
package org.jetbrains.enry;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.enry.model.ArrayReader;

public class JetEnry {
    TfIdfVectorizer vectorizer;
    /**
     * Holds the model's own label array after loading, in the order the classes resource lists
     * them.
     */
    String[] classes_;
    Model model;
    /**
     * Volatile so a thread that sees a non-null reference in the unlocked first check also sees
     * the fully built instance.
     */
    private static volatile JetEnry instance;

    public static JetEnry load() {
        if (instance == null) {
            // To make thread safe
            synchronized (JetEnry.class) {
                // Rechecked under the lock so two threads that both passed the first check load
                // the resources only once.
                if (instance == null) {
                    instance = loadNew();
                }
            }
        }
        return instance;
    }

    @NotNull
    public static JetEnry loadNew() {
        var enry = new JetEnry();

        // With Model.version() returning v0.0.1 this yields nb_ngram1-3_10k_v0.0.1, the common
        // prefix of every resource read below.
        String modelName = String.format("nb_ngram1-3_10k_%s", MultinomialNB.version());

        InputStream is = JetEnry.class.getClassLoader().getResourceAsStream(modelName + "_vocab.sst");
        HashMap<String, Integer> vocab = new HashMap<>();
        double[] idf;
        try (DataInputStream dis = new DataInputStream(is)) {
            idf = TfIdfNgramVectorizer.readBinVocab(vocab, dis);
            enry.vectorizer = new TfIdfNgramVectorizer(vocab, idf);
            // The model is first sized from the vocabulary; readFromBinFile then resets its
            // feature count to the width of the weight matrix it reads.
            enry.model = new MultinomialNB(enry.vectorizer.vocab.size());
            // Precision 32 selects the nb_ngram1-3_10k_v0.0.1_float32.bin weights, read after the
            // matching _classes.txt label list.
            enry.model.readFromBinFile(modelName, 32);
            enry.classes_ = enry.model.classes_;
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers of load and loadNew get a
            // RuntimeException instead of a partly built instance.
            throw new RuntimeException(e);
        }
        return enry;
    }

    /**
     * Maps lowercase class labels to display names; a lookup must use the label string exactly as
     * the classes resource spells it.
     */
    public static final Map<String, String> LANGUAGE_TO_IDE_NAMES = Map.ofEntries(
            Map.entry("c", "C++"),
            Map.entry("c#", "C#"),
            Map.entry("c++", "C++"),
            Map.entry("coffeescript", "CoffeeScript"),
            Map.entry("css", "CSS"),
            Map.entry("dart", "Dart"),
            Map.entry("dm", "DM"),
            Map.entry("elixir", "Elixir"),
            Map.entry("go", "go"),
            Map.entry("groovy", "Groovy"),
            Map.entry("html", "HTML"),
            Map.entry("java", "Java"),
            Map.entry("javascript", "JavaScript"),
            Map.entry("kotlin", "Kotlin"),
            Map.entry("objective-c", "ObjectiveC"),
            Map.entry("perl", "Perl5"),
            Map.entry("php", "PHP"),
            Map.entry("powershell", "PowerShell"),
            Map.entry("python", "Python"),
            Map.entry("ruby", "ruby"),
            Map.entry("rust", "Rust"),
            Map.entry("scala", "Scala"),
            Map.entry("shell", "Shell Script"),
            Map.entry("swift", "Swift"),
            Map.entry("typescript", "TypeScript")
    );

    @NotNull
    public String[] getSupportedLanguages() {
        // Returns the same array that predict indexes into, so position i is the label scored by
        // model row i.
        return classes_;
    }

    JetEnry() {
    }

    //===========================
    // Model
    //===========================

    static class HashingVectorizer {
        private final int ngramRange = 3;
        // TODO implement solving collisions
        private int vocabSize;

        HashingVectorizer(int vocabSize) {
            this.vocabSize = vocabSize;
        }

        Collection<String> tokenize(String text) {
            return ngrams(text, ngramRange);
        }

        @NotNull
        private static Collection<String> ngrams(String text, int ngramRange) {
            Collection<String> ngrams = new ArrayList<>();
            for (int i = 0; i < text.length(); i++) {
                for (int j = 1; j <= ngramRange; j++) {
                    String ngram = text.substring(i, Math.min(i + j, text.length()));
                    ngrams.add(ngram);
                }
            }
            return ngrams;
        }

        private static int murmurhash3(String data, int seed) {
            return 0;
        }

        double[] vectorize(Collection<String> ngrams) {
            var vect = new double[vocabSize];
            var dict = new HashMap<Integer, Integer>();
            for (String ngram : ngrams) {
                int hash = murmurhash3(ngram, 0);
                // The slot is the hash reduced modulo the vector length, so n-grams that land in
                // one slot have their counts added together.
                int idx = hash % vocabSize;
                dict.put(idx, dict.getOrDefault(idx, 0) + 1);
            }
            // Counts are gathered first and written once per occupied slot; slots no n-gram
            // reached stay zero.
            for (var e : dict.entrySet()) {
                vect[e.getKey()] = e.getValue();
            }
            return vect;
        }
    }

    static class TfIdfNgramVectorizer extends TfIdfVectorizer {
        private int ngramRange = 3;

        public TfIdfNgramVectorizer(Map<String, Integer> vocab, double[] idf) {
            super(vocab, idf);
        }

        @Override
        Collection<String> tokenize(String text) {
            return HashingVectorizer.ngrams(text, ngramRange);
        }

        @NotNull
        static TfIdfNgramVectorizer readFromBinFile(String file) throws IOException {
            var vocab = new HashMap<String, Integer>();
            var idf = TfIdfVectorizer.readIdfVocabFromBin(file, vocab);
            return new TfIdfNgramVectorizer(vocab, idf);
        }
    }

    static class TfIdfVectorizer {
        final Map<String, Integer> vocab;
        final double[] idf;
        /**
         * Takes a run of word characters or one of the listed punctuation symbols as a token;
         * whitespace and any other character is skipped.
         */
        private final Pattern tp = Pattern.compile("\\w+|[&,()\"<>#+%;:{}=.|!]");

        @NotNull
        static TfIdfVectorizer readFromTextFile(String file) throws IOException {
            var vocab = new HashMap<String, Integer>();
            InputStream is = TfIdfVectorizer.class.getClassLoader().getResourceAsStream(file);
            double[] idf;
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(is))) {
                idf = readTextVocab(vocab, r);
            }
            return new TfIdfVectorizer(vocab, idf);
        }

        @NotNull
        private static double[] readTextVocab(HashMap<String, Integer> vocab, BufferedReader r) throws IOException {
            StringTokenizer st = new StringTokenizer(r.readLine());
            String prefix = st.nextToken().trim();
            if (!prefix.startsWith("#")) {
                throw new IOException("Fist line should start with #, instead got: '" + prefix + "'");
            }
            int rows = Integer.parseInt(st.nextToken());
            double[] idf = new double[rows];
            for (int i = 0; i < rows; i++) {
                st = new StringTokenizer(r.readLine());
                String token = st.nextToken().strip();
                // A token that appears on several rows keeps the index of its last row.
                vocab.put(token, i);
                idf[i] = Double.parseDouble(st.nextToken());
            }
            return idf;
        }

        @NotNull
        static TfIdfVectorizer readFromBinFile(String file) throws IOException {
            var vocab = new HashMap<String, Integer>();
            var idf = readIdfVocabFromBin(file, vocab);
            return new TfIdfVectorizer(vocab, idf);
        }

        private static double[] readIdfVocabFromBin(String file, Map<String, Integer> vocab) throws IOException {
            InputStream is = TfIdfVectorizer.class.getClassLoader().getResourceAsStream(file);
            double[] idf;
            try (DataInputStream dis = new DataInputStream(is)) {
                idf = readBinVocab(vocab, dis);
            }
            return idf;
        }

        @NotNull
        static double[] readBinVocab(Map<String, Integer> vocab, DataInputStream dis) throws IOException {
            // Token order in the stream sets each token's feature index, and the IDF values are
            // the first row of the double matrix that follows, so both must come from one stream
            // in this order.
            String[] tokens = ArrayReader.readNgramStringArray(dis);
            double[] idf = ArrayReader.readDoubleArray(dis)[0];
            int i = 0;
            for (String t : tokens) {
                vocab.put(t, i);
                i++;
            }
            return idf;
        }

        public TfIdfVectorizer(Map<String, Integer> vocab, double[] idf) {
            this.vocab = vocab;
            this.idf = idf;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            // Exact class comparison keeps a TfIdfNgramVectorizer from equalling a plain
            // TfIdfVectorizer that holds the same data.
            if (obj == null || obj.getClass() != this.getClass()) return false;
            var that = (TfIdfVectorizer) obj;
            return Objects.equals(this.vocab, that.vocab) &&
                    Arrays.equals(this.idf, that.idf);
        }

        @Override
        public int hashCode() {
            // Hashes the array contents to stay consistent with the Arrays.equals test in equals.
            return Objects.hash(vocab, Arrays.hashCode(idf));
        }

        @Override
        public String toString() {
            return "TfIdfVectorizer[" +
                    "vocab=" + vocab + ", " +
                    "idf=" + Arrays.toString(idf) + ']';
        }

        public double[] transform(String text) {
            return transform(tokenize(text));
        }

        double[] transform(Collection<String> tokens) {
            // Output length equals the vocabulary size, and tokens absent from the vocabulary add
            // nothing.
            var tfidf = new double[vocab.size()];
            var tfs = count(tokens);

            for (var tf : tfs.entrySet()) {
                Integer idx = vocab.get(tf.getKey());
                if (idx != null) {
                    // Raw count times IDF with no normalization: a token at index 5 seen twice
                    // with idf 1.5 gives 3.0.
                    tfidf[idx] = tf.getValue() * idf[idx];
                }
            }

            return tfidf;
        }

        Collection<String> tokenize(String text) {
            Collection<String> tokens = new ArrayList<>();
            Matcher m = tp.matcher(text);
            while (m.find()) {
                // Lowercased so vocabulary lookups ignore case; Foo(Bar) yields foo, (, bar, ).
                tokens.add(m.group().toLowerCase());
            }
            return tokens;
        }

        static Map<String, Integer> count(Collection<String> tokens) {
            Map<String, Integer> tokenCount = new HashMap<>();
            for (String token : tokens) {
                tokenCount.merge(token, 1, Integer::sum);
            }
            return tokenCount;
        }
    }

    static class MultinomialNB extends Model {
        /**
         * Indexed [class][feature]; row i holds the feature log probabilities of classes_[i].
         */
        float[][] feature_log_prob_;
        float[] class_log_prior_;

        public MultinomialNB(int features) {
            super(features);
        }

        @Override
        double[] predict(double[] x) {
            var prediction = new double[classes_.length];

            for (int i = 0; i < classes_.length; i++) {
                for (int j = 0; j < features; j++) {
                    prediction[i] += x[j] * feature_log_prob_[i][j];
                }
                prediction[i] += class_log_prior_[i];
            }
            return prediction;
        }

        @Override
        void readFromBinFile(String modelPath, int precision) throws IOException {
            ClassLoader cl = MultinomialNB.class.getClassLoader();
            InputStreamReader isr = new InputStreamReader(cl.getResourceAsStream(modelPath + "_classes.txt"));
            try (BufferedReader reader = new BufferedReader(isr)) {
                classes_ = ArrayReader.readStringsFromText(reader);
            }

            InputStream is = cl.getResourceAsStream(String.format("%s_float%d.bin", modelPath, precision));
            try (DataInputStream reader = new DataInputStream(is)) {
                // The binary resource holds the log-probability matrix first and the priors
                // second, the latter read as a one-row matrix.
                feature_log_prob_ = ArrayReader.readFloatArray(reader);
                class_log_prior_ = ArrayReader.readFloatArray(reader)[0];
                // Resets features from the matrix width, replacing the value given to the
                // constructor.
                features = feature_log_prob_[0].length;
            }
        }

        /**
         * Reads labels, log probabilities and priors in that order from one classpath text
         * resource; unlike the binary loaders it leaves features unchanged.
         */
        void readV000FromTextFile(String file) throws IOException {
            InputStream is = MultinomialNB.class.getClassLoader().getResourceAsStream(file);
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(is))) {
                classes_ = ArrayReader.readStringsFromText(r);
                feature_log_prob_ = ArrayReader.readDoublesFromText(r);
                class_log_prior_ = ArrayReader.readDoublesFromText(r)[0];
            }
        }

        void readV000FromBinFile(String modelPath, int precision) throws IOException {
            // Opens filesystem paths instead of classpath resources, with the same names and
            // layout as readFromBinFile.
            try (BufferedReader reader = new BufferedReader(new FileReader(modelPath + "_classes.txt"))) {
                classes_ = ArrayReader.readStringsFromText(reader);
            }

            try (DataInputStream reader = new DataInputStream(new FileInputStream(String.format("%s_float%d.bin",
                    modelPath, precision)))) {
                feature_log_prob_ = ArrayReader.readFloatArray(reader);
                class_log_prior_ = ArrayReader.readFloatArray(reader)[0];
                features = feature_log_prob_[0].length;
            }
        }
    }

    //===========================
    // Логика
    //===========================

    public String predict(String text) {
        double[] tfidf = vectorizer.transform(text);
        double[] proba = model.predict(tfidf);
        // Checked only when the JVM runs with assertions enabled.
        assert proba.length == model.classes_.length;
        return model.classes_[argmax(proba)];
    }

    /**
     * Strict comparison keeps the first index among equal maxima, and a NaN after the first entry
     * is never chosen; an empty array throws.
     */
    static int argmax(double[] arr) {
        double max = arr[0];
        int iMax = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > max) {
                max = arr[i];
                iMax = i;
            }
        }
        return iMax;
    }
}
