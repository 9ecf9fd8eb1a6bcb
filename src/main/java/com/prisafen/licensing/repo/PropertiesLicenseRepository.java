/*
 * Keeps the licence, its status, reason, last callback failure time and the error entries in one
 * Properties map. The map is loaded from the file once, in the constructor, and written back whole
 * by flush. Every accessor is synchronized on the repository, so threads share one consistent map.
 * Nothing reaches disk between flushes, and the next flush overwrites any change made to the file
 * by others after loading.
 */
package com.prisafen.licensing.repo;

import com.prisafen.licensing.constant.LicenseStatus;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

/**
 * A licence repository kept in a properties file, read when it is made and written by flush.
 * Errors are the properties under "error.", reported without that prefix.
 */
public final class PropertiesLicenseRepository implements LicenseRepository {

    private static final String LICENSE = "license";
    private static final String STATUS = "status";
    private static final String REASON = "reason";
    private static final String LAST_CALLBACK_FAILURE = "lastCallbackFailureDate";
    private static final String ERROR_PREFIX = "error.";

    private final Path file;
    private final Properties properties = new Properties();

    public PropertiesLicenseRepository(Path file) {
        this.file = Objects.requireNonNull(file, "file must not be null");
        // A missing file leaves the map empty. A first run therefore reads no licence, a null
        // status and a failure date of -1.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to read the license repository " + file, e);
            }
        }
    }

    @Override
    public synchronized String getLicense() {
        return properties.getProperty(LICENSE);
    }

    @Override
    public synchronized void updateLicense(String license) {
        properties.setProperty(LICENSE, license);
    }

    @Override
    public synchronized LicenseStatus getStatus() {
        // A missing or unrecognised status value gives null rather than an exception.
        return LicenseStatus.from(properties.getProperty(STATUS));
    }

    @Override
    public synchronized void updateStatus(LicenseStatus status) {
        if (status == null) {
            properties.remove(STATUS);
        } else {
            properties.setProperty(STATUS, status.name());
        }
    }

    @Override
    public synchronized void updateReason(String reason) {
        properties.setProperty(REASON, reason);
    }

    @Override
    public synchronized void removeReason() {
        properties.remove(REASON);
    }

    @Override
    public synchronized Properties getError() {
        Properties errors = new Properties();
        // Builds a new Properties each call, so changes the caller makes never reach the
        // repository. For example, the stored entry error.cpu=8 is reported as cpu=8.
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(ERROR_PREFIX)) {
                errors.setProperty(key.substring(ERROR_PREFIX.length()), properties.getProperty(key));
            }
        }
        return errors;
    }

    @Override
    public synchronized long getLastCallbackFailureDate() {
        // A stored value that is not a number throws NumberFormatException here.
        return Long.parseLong(properties.getProperty(LAST_CALLBACK_FAILURE, "-1"));
    }

    @Override
    public synchronized void updateLastCallbackFailureDate(long date) {
        properties.setProperty(LAST_CALLBACK_FAILURE, Long.toString(date));
    }

    @Override
    public synchronized void removeLastCallbackFailureDate() {
        properties.remove(LAST_CALLBACK_FAILURE);
    }

    @Override
    public synchronized void flush() {
        try {
            // Parent directories are created first, so a path whose folders do not exist yet can
            // still be written on a first run. The whole map then replaces the file's previous
            // contents.
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (Writer writer = Files.newBufferedWriter(file)) {
                properties.store(writer, "license repository");
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write the license repository " + file, e);
        }
    }
}
