// Stand-in for the host platform's NaturalComparator: orders strings case-insensitively, with runs of digits compared as numbers ("a2" before "a10").
package com.intellij.openapi.util.text;

import java.math.BigInteger;
import java.util.Comparator;

public final class NaturalComparator implements Comparator<String> {
  public static final Comparator<String> INSTANCE = new NaturalComparator();

  @Override
  public int compare(String s1, String s2) {
    int i = 0, j = 0;
    while (i < s1.length() && j < s2.length()) {
      char c1 = s1.charAt(i), c2 = s2.charAt(j);
      if (Character.isDigit(c1) && Character.isDigit(c2)) {
        int end1 = i, end2 = j;
        while (end1 < s1.length() && Character.isDigit(s1.charAt(end1))) end1++;
        while (end2 < s2.length() && Character.isDigit(s2.charAt(end2))) end2++;
        int byNumber = new BigInteger(s1.substring(i, end1)).compareTo(new BigInteger(s2.substring(j, end2)));
        if (byNumber != 0) return byNumber;
        i = end1;
        j = end2;
      }
      else {
        int byChar = Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2));
        if (byChar != 0) return byChar;
        i++;
        j++;
      }
    }
    int byLength = Integer.compare(s1.length() - i, s2.length() - j);
    return byLength != 0 ? byLength : s1.compareTo(s2);
  }
}
