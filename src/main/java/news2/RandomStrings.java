package news2;

import java.util.Random;

public final class RandomStrings {
  private final static Random random = new Random();

  /*
   * Generate a random string of letters and digits of the given length.
   */
  public static final String randomString(int length) {
    if (length == 0)
      return "";

    // Negative lengths return an empty string as well.
    if (length < 0)
      return "";

    StringBuffer buf = new StringBuffer();

    char nextLetter = 0;

    while (length-- != 0) {

      // The range is 32..122. Characters that are not letters or digits are rejected and the count
      // is restored, so only 0-9, A-Z and a-z appear.
      nextLetter = (char) (random.nextInt(91) + 32); // 32-122

      if (Character.isLetterOrDigit(nextLetter))
        buf.append(nextLetter);
      else
        ++length;
    }
    return buf.toString();
  }
}
