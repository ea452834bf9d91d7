package com.microchip.packslib.packslibcli;

import com.microchip.packslib.PackContext;
import com.microchip.packslib.packutilities.PackInstaller;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The Class Utilities.
 */
public class Utilities {

  /**
   * Not instantiable. The private constructor throws even when it is reached by reflection.
   */
  private Utilities() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Checks if is vendor name version token.
   *
   * @param packToken the pack token
   * @return true, if is vendor name version token
   */
  public static boolean isVendorNameVersionToken(String packToken) {
    if (packToken == null) {

      return false;
    }

    // split drops trailing empty strings, so "a,b," gives two parts and fails the length test.
    // "a,,c" gives three parts and is rejected by the empty-part loop below.
    String[] subTokens = packToken.split(",");
    if (subTokens.length != 3) {
      return false;
    }

    for (String subToken : subTokens) {
      if (subToken.length() == 0) {
        return false;
      }

    }

    return true;
  }

  /**
   * Parses the vendor name version token.
   *
   * @param token the token
   * @return the pack context
   */
  public static PackContext parseVendorNameVersionToken(String token) {

    String[] subTokens = token.split(",");
    // Does no checking of its own. Call isVendorNameVersionToken first, or a token with fewer than
    // three fields throws ArrayIndexOutOfBoundsException. The second field is passed first, then
    // the first, then the third.
    return new PackContext(subTokens[1], subTokens[0], subTokens[2]);
  }

  /**
   * Checks if is local pack file path.
   *
   * @param packToken the pack token
   * @return true, if is local pack file path
   */
  public static boolean isLocalPackFilePath(String packToken) {

    if (packToken == null) {
      return false;
    }

    Path path = Paths.get(packToken);
    // Paths that do not exist and directories both return false before the pack file is inspected.
    if (!path.toFile().exists()) {
      return false;
    }

    // now check if we have a file
    if (!path.toFile().isFile()) {
      return false;
    }
    return new PackInstaller().isValidPackFile(path);
  }

}
