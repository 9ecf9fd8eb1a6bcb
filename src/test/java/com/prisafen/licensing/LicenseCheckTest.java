/*
 * Tests license checking against a properties repository. Each test sets the repository path as a
 * system property, and tearDown clears it. The tests cover a repository file that does not exist,
 * a stored license that does not verify, and reading status names without regard to case.
 */
package com.prisafen.licensing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.prisafen.licensing.constant.LicenseStatus;
import com.prisafen.licensing.exception.ObjectDeserializationException;
import com.prisafen.licensing.util.LicenseChecker;
import com.prisafen.licensing.util.LicenseMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCheckTest {

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        System.clearProperty(LicenseManager.REPOSITORY);
    }

    @Test
    void withNoLicenseStoredATrialIsRequested() {
        // The file is never created, so no license is stored. The checker then asks for a trial
        // and passes a single address as the message attribute, and getLicense returns null.
        System.setProperty(LicenseManager.REPOSITORY, dir.resolve("none.properties").toString());

        LicenseMessage message = new LicenseChecker().validateLicense();

        assertEquals("license.requestTrial", message.getKey());
        assertArrayEquals(new String[] {"//my.vendor.example/marketplace/applications"}, message.getAttributes());
        assertNull(LicenseManager.getInstance().getLicense());
    }

    @Test
    void aStoredLicenseThatDoesNotVerifyIsInvalid() throws Exception {
        Path repository = dir.resolve("stored.properties");
        // Writes a license entry that the checker rejects. Reading it back and storing the same
        // value both fail with a deserialization error.
        Files.writeString(repository, "license=cHJvZHVjdE5hbWU9bWFydGluaQ==.c2lnbmF0dXJl\n");
        System.setProperty(LicenseManager.REPOSITORY, repository.toString());

        LicenseMessage message = new LicenseChecker().validateLicense();

        assertEquals("license.invalidLicense", message.getKey());
        assertThrows(ObjectDeserializationException.class, () -> LicenseManager.getInstance().getLicense());
        assertThrows(ObjectDeserializationException.class,
                () -> LicenseManager.getInstance().storeLicense("cHJvZHVjdE5hbWU9bWFydGluaQ==.c2lnbmF0dXJl"));
    }

    @Test
    void statusesAreReadIgnoringCase() {
        assertEquals(LicenseStatus.REVOKED, LicenseStatus.from("revoked"));
        assertEquals(LicenseStatus.WARN, LicenseStatus.from("Warn"));
        // Unknown names and null both map to null instead of throwing.
        assertNull(LicenseStatus.from("unknown"));
        assertNull(LicenseStatus.from(null));
    }
}
