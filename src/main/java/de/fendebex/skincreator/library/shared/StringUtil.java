/*
 * Static-only utility: a private constructor and one shared Random instance.
 */
package de.fendebex.skincreator.library.shared;

import java.util.Random;

public class StringUtil {
    private static final Random random = new Random();

    private StringUtil() {
    }
}
