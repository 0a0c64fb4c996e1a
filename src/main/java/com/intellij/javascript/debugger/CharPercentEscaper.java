/*
 * Percent-encodes characters for use in URLs. isSafe looks a char up in a table of characters that
 * may stay as they are, and escape appends one code point to a caller's builder as its UTF-8
 * bytes, each written as '%' plus two upper-case hex digits.
 */
package com.intellij.javascript.debugger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class CharPercentEscaper {
  /**
   * Indexed by char value: true for every listed character, false for every other index up to the
   * largest listed character.
   */
  private static final boolean[] safeOctets = createSafeOctets("-._~!$'()*,;&=@:+" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789");
  private static final char[] UPPER_HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Sizes the table to the largest character given, so chars above it fall outside the array and
   * isSafe treats them as unsafe.
   */
  private static boolean[] createSafeOctets(@NonNls String safeChars) {
    int maxChar = -1;
    char[] safeCharArray = safeChars.toCharArray();
    for (char c : safeCharArray) {
      maxChar = Math.max(c, maxChar);
    }
    boolean[] octets = new boolean[maxChar + 1];
    for (char c : safeCharArray) {
      octets[c] = true;
    }
    return octets;
  }

  /**
   * The length check keeps chars beyond the table from indexing out of bounds; those chars count
   * as unsafe.
   */
  public static boolean isSafe(char c) {
    //noinspection UnnecessaryLocalVariable
    return c < safeOctets.length && safeOctets[c];
  }

  /**
   * Writes 1 to 4 escaped bytes by range: up to 0x7F one byte, up to 0x7FF two, up to 0xFFFF
   * three, up to 0x10FFFF four; larger values throw.
   */
  public static void escape(int cp, @NotNull StringBuilder builder) {
    if (cp <= 0x7f) {
      builder.ensureCapacity(builder.length() + 3);
      builder.append('%');
      builder.append(UPPER_HEX_DIGITS[cp >>> 4]);
      builder.append(UPPER_HEX_DIGITS[cp & 0xf]);
    }
    else if (cp <= 0x7ff) {
      char d0 = UPPER_HEX_DIGITS[cp & 0xf];
      // Each continuation byte is 10xxxxxx, so its high hex digit is 8 plus the two top bits of
      // its six payload bits. Example 0xE9: d0=9, d1=8|2=A, d2=3, d3=C|0=C, giving %C3%A9.
      char d1 = UPPER_HEX_DIGITS[0x08 | ((cp >>>= 4) & 0x03)];
      char d2 = UPPER_HEX_DIGITS[(cp >>>= 2) & 0x000f];
      char d3 = UPPER_HEX_DIGITS[0x0c | (cp >>>= 4)];

      builder.ensureCapacity(builder.length() + 6);
      builder.append('%');
      builder.append(d3);
      builder.append(d2);
      builder.append('%');
      builder.append(d1);
      builder.append(d0);
    }
    else if (cp <= 0xffff) {
      // Example 0x20AC: d0=C, d1=A, d2=2, d3=8, and the remaining cp is 2, giving %E2%82%AC.
      char d0 = UPPER_HEX_DIGITS[cp & 0xf];
      char d1 = UPPER_HEX_DIGITS[0x08 | ((cp >>>= 4) & 0x03)];
      char d2 = UPPER_HEX_DIGITS[(cp >>>= 2) & 0x000f];
      char d3 = UPPER_HEX_DIGITS[0x08 | ((cp >>>= 4) & 0x03)];
      // After the shift only the top four bits are left; they fill the low digit of the lead byte
      // 1110xxxx.
      cp >>>= 2;

      builder.ensureCapacity(builder.length() + 9);
      builder.append('%');
      builder.append('E');
      builder.append(UPPER_HEX_DIGITS[cp]);
      builder.append('%');
      builder.append(d3);
      builder.append(d2);
      builder.append('%');
      builder.append(d1);
      builder.append(d0);
    }
    else if (cp <= 0x10FFFF) {
      // Each of the four bytes takes three chars, "%Fx%xx%xx%xx", filled from the low digit
      // backwards as cp is shifted right.
      char[] dest = new char[12];
      dest[0] = '%';
      dest[1] = 'F';
      dest[3] = '%';
      dest[6] = '%';
      dest[9] = '%';
      dest[11] = UPPER_HEX_DIGITS[cp & 0xf];
      dest[10] = UPPER_HEX_DIGITS[0x08 | ((cp >>>= 4) & 0x03)];
      dest[8] = UPPER_HEX_DIGITS[(cp >>>= 2) & 0x000f];
      dest[7] = UPPER_HEX_DIGITS[0x08 | ((cp >>>= 4) & 0x03)];
      dest[5] = UPPER_HEX_DIGITS[(cp >>>= 2) & 0x000f];
      dest[4] = UPPER_HEX_DIGITS[0x08 | ((cp >>>= 4) & 0x03)];
      // The lead byte 11110xxx holds three payload bits, so only those are masked.
      dest[2] = UPPER_HEX_DIGITS[(cp >>>= 2) & 0x0007];
      builder.append(dest);
    }
    else {
      throw new IllegalArgumentException("Invalid unicode character value " + cp);
    }
  }
}
