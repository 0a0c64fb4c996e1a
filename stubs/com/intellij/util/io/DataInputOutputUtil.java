// Stand-in for the host platform's DataInputOutputUtil: compact ints in data streams (7 bits a byte, high bit set while more follow).
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class DataInputOutputUtil {
  private DataInputOutputUtil() {
  }

  public static void writeINT(DataOutput record, int val) throws IOException {
    long value = val & 0xFFFFFFFFL;
    while (value >= 0x80) {
      record.writeByte((int)(value & 0x7F) | 0x80);
      value >>>= 7;
    }
    record.writeByte((int)value);
  }

  public static int readINT(DataInput record) throws IOException {
    long value = 0;
    int shift = 0;
    while (true) {
      int next = record.readUnsignedByte();
      value |= (long)(next & 0x7F) << shift;
      if ((next & 0x80) == 0) return (int)value;
      shift += 7;
    }
  }
}
