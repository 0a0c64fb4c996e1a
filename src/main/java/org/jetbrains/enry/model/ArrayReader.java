/*
 * Reads matrices and string lists in two formats. The text format starts with a header line such
 * as "# 2 3", giving the row and column counts, and whitespace-separated values follow. The binary
 * format holds two big-endian ints for the dimensions, then the values in row-major order. Both
 * text readers go through readHeader, and readDoubleFromBin hands its opened stream to
 * readDoubleArray.
 */
package org.jetbrains.enry.model;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

public class ArrayReader {
    public static float[][] readDoublesFromText(BufferedReader r) throws IOException {
        int[] rc = readHeader(r);
        int rows = rc[0], cols = rc[1];
        float[][] res = new float[rows][cols];
        for (int i = 0; i < rows; i++) {
            // Each row must sit on its own line. A line with fewer than cols tokens throws
            // NoSuchElementException, and extra tokens are ignored.
            StringTokenizer st = new StringTokenizer(r.readLine());
            for (int j = 0; j < cols; j++)
                res[i][j] = Float.parseFloat(st.nextToken());
        }
        return res;
    }

    public static String[] readStringsFromText(BufferedReader r) throws IOException {
        int[] rc = readHeader(r);
        // The row count is ignored, so all cols strings come from the single next line. For
        // example, "# 1 3" followed by "a b c" gives three strings.
        int cols = rc[1];
        String[] res = new String[cols];
        StringTokenizer st = new StringTokenizer(r.readLine());
        for (int i = 0; i < cols; i++)
            res[i] = st.nextToken();
        return res;
    }

    private static int[] readHeader(BufferedReader r) throws IOException {
        StringTokenizer st = new StringTokenizer(r.readLine());
        // Only the first token is checked, so "#" must be separated from the counts by whitespace.
        String prefix = st.nextToken().trim();
        if (!prefix.startsWith("#"))
            throw new IOException("Fist line should start with #, instead got: '" + prefix + "'");
        int rows = Integer.parseInt(st.nextToken());
        int cols = Integer.parseInt(st.nextToken());
        return new int[]{rows, cols};
    }

    public static double[][] readDoubleFromBin(String filename) throws IOException {
        try (DataInputStream dis = new DataInputStream(new FileInputStream(filename))) {
            return readDoubleArray(dis);
        }
    }

    public static double[][] readDoubleArray(DataInputStream dis) throws IOException {
        // A stream that ends early throws EOFException, and a negative count makes the array
        // allocation fail.
        int rows = dis.readInt();
        int columns = dis.readInt();

        double[][] array = new double[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                array[i][j] = dis.readDouble();
            }
        }
        return array;
    }

    public static float[][] readFloatArray(DataInputStream dis) throws IOException {
        int rows = dis.readInt();
        int columns = dis.readInt();

        float[][] array = new float[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                array[i][j] = dis.readFloat();
            }
        }
        return array;
    }

    public static String[] readNgramStringArray(DataInputStream dis) throws IOException {
        final int MAX_BYTES_IN_UTF8_3GRAM = 12;

        int numStrings = dis.readInt();
        String[] strings = new String[numStrings];
        // Twelve bytes is only the starting capacity, enough for three 4-byte UTF-8 characters.
        // The buffer grows for longer strings.
        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(MAX_BYTES_IN_UTF8_3GRAM);
        for (int i = 0; i < numStrings; i++) {
            // each string is UTF-8 bytes terminated by a zero byte (or end of stream)
            int b;
            // Once the stream ends, every remaining string comes out empty.
            while ((b = dis.read()) != -1) {
                if (b == 0) {
                    break;
                }
                byteArrayStream.write(b);
            }
            strings[i] = byteArrayStream.toString(StandardCharsets.UTF_8);
            // Clearing the buffer lets it be reused for the next string.
            byteArrayStream.reset();
        }
        return strings;
    }
}
