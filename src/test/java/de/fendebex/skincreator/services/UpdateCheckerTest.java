/*
 * Checks isNewerVersion: parts compare as numbers, so 1.10 is newer than 1.9; 1.2.0 is not newer
 * than 1.2; and 1.0.1 is newer than 1.0.0-SNAPSHOT.
 */
package de.fendebex.skincreator.services;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpdateCheckerTest {

    @Test
    void comparesVersionsPartByPart() {
        assertTrue(UpdateChecker.isNewerVersion("1.1.27", "1.2.10"));
        assertFalse(UpdateChecker.isNewerVersion("1.2.10", "1.1.27"));
        assertFalse(UpdateChecker.isNewerVersion("1.2", "1.2.0"));
        assertTrue(UpdateChecker.isNewerVersion("1.0.0-SNAPSHOT", "1.0.1"));
        assertTrue(UpdateChecker.isNewerVersion("1.9", "1.10"));
    }
}
