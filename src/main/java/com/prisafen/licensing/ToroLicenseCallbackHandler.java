/*
 * Reports this installation's license state to a remote server by HTTP POST and applies the
 * server's signed reply to the local license repository. Each callback validates the current
 * license, builds a properties payload from the repository status, stored errors, supplied extra
 * properties and agent and product versions, then posts it to the server URL plus the product key.
 * The reply is decrypted and verified, and its reason, status and optional new license are written
 * to the repository, which may revoke, expire or install a license. Atomic fields record attempts
 * and the times of the last HTTP call, successful HTTP call, successful callback and first
 * unresolved failure. Both callback methods are synchronized, so only one exchange runs at a time
 * per handler, and a nested builder collects the five required collaborators and the optional
 * settings.
 */
package com.prisafen.licensing;

import com.prisafen.licensing.constant.LicenseStatus;
import com.prisafen.licensing.exception.CallbackFailure;
import com.prisafen.licensing.exception.ExpiredLicenseException;
import com.prisafen.licensing.exception.InvalidLicenseException;
import com.prisafen.licensing.exception.ServerCallbackFailure;
import com.prisafen.licensing.provider.Product;
import com.prisafen.licensing.provider.ProductKeyProvider;
import com.prisafen.licensing.repo.LicenseRepository;
import com.prisafen.licensing.util.IOUtils;
import com.prisafen.licensing.util.PropertiesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link LicenseCallbackHandler} implementation class that handles callback processing. This class is thread-safe
 *
 */
final class ToroLicenseCallbackHandler implements LicenseCallbackHandler {
    private static final Logger logger = LoggerFactory.getLogger(ToroLicenseCallbackHandler.class);
    /**
     * Strips every whitespace run from old and new license text, so line wrapping or spacing alone
     * never counts as a different license.
     */
    private static final Pattern WHITE_SPACE_PATTERN = Pattern.compile("\\s+");
    final static String DEFAULT_CALLBACK_URL = "https://licensing.example";
    /**
     * Generated once when the class loads and shared by every handler in the JVM. It is sent with
     * each callback as callbackUUID.
     */
    final static String INSTANCE_UUID = UUID.randomUUID().toString();
    /**
     * Hours. Local and server clocks may differ by at most this much in either direction before
     * the license is revoked.
     */
    final static int MAX_TIME_DIFFERENCE = 48;

    /**
     * Epoch millis taken just after the request body was written, stored only once the response
     * stream opened; -1 until then.
     */
    private final AtomicLong lastHttpCallback;
    /**
     * Holds the callback's start time, set only after the reply was read, decrypted and verified.
     */
    private final AtomicLong lastSuccessfulHttpCallback;
    /**
     * Set only when the whole callback finished applying the reply. A clock mismatch or a failing
     * license install leaves it unchanged.
     */
    private final AtomicLong lastSuccessfulCallback;
    /**
     * Start of the current run of failed callbacks, loaded from the repository at construction; -1
     * means no unresolved failure.
     */
    private final AtomicLong lastFailureCallback;
    /**
     * Incremented at the start of every callback, so failed and skipped attempts are counted too.
     */
    private final AtomicLong attempts;

    /**
     * Callback server url parameter
     */
    private final String callbackServerUrl;

    private final LicenseRepository licenseRepository;
    private final LicenseValidator licenseValidator;
    private final ProductKeyProvider productKeyProvider;
    private final Product product;
    private final Product agent;
    private final SignedLicenseDataResolver licenseResolver;

    /**
     * Connection timeout parameter for http callback request. 0 selects the default
     */
    private final int callbackHttpConnectionTimeout;

    /**
     * Read timeout parameter for http callback request. 0 selects the default
     */
    private final int callbackHttpReadTimeout;


    /**
     * Supplies the headers used by the no-argument callback; it is called once per callback.
     */
    private final Supplier<Map<String, String>> callbackRequestHeaderSupplier;

    /**
     * Extra payload entries. They are applied after status, callbackUUID and callbackTimestamp, so
     * they can override those, but agent, agentVersion and version are set afterwards and win over
     * them.
     */
    private final Supplier<Map<String, String>> requestPropertiesSupplier;

    /**
     * Constructs the callback handler with the required objects.
     *
     * @param builder builds the callback handler
     */
    private ToroLicenseCallbackHandler(Builder builder) {
        // Required collaborators fail fast here with NullPointerException, since the builder
        // constructor does not check them.
        this.product = Objects.requireNonNull(builder.product, "Product must not be null");
        this.licenseRepository = Objects.requireNonNull(builder.licenseRepository, "licenseRepository must not be null");
        this.licenseValidator = Objects.requireNonNull(builder.licenseValidator, "licenseValidator must not be null");
        this.productKeyProvider = Objects.requireNonNull(builder.productKeyProvider, "productKeyProvider must not be null");
        this.licenseResolver = Objects.requireNonNull(builder.licenseResolver, "licenseResolver must not be null");
        if (builder.callbackServerUrl == null) {
            callbackServerUrl = DEFAULT_CALLBACK_URL;
        } else {
            this.callbackServerUrl = builder.callbackServerUrl;
        }
        lastSuccessfulCallback = new AtomicLong(-1);
        lastSuccessfulHttpCallback = new AtomicLong(-1);
        attempts = new AtomicLong(0);
        // Continues a failure run recorded earlier, so the first failure date is not reset by
        // building a new handler.
        long lcbf = licenseRepository.getLastCallbackFailureDate();
        lastFailureCallback = new AtomicLong(lcbf);
        lastHttpCallback = new AtomicLong(-1);
        // HttpURLConnection treats 0 as no timeout, so 0 is replaced by 15 s connect and 30 s
        // read. Negative values are passed on, and setConnectTimeout then throws
        // IllegalArgumentException inside the callback, which is reported as CallbackFailure.
        if (builder.callbackHttpConnectionTimeout == 0) {
            this.callbackHttpConnectionTimeout = 15000;
        } else {
            this.callbackHttpConnectionTimeout = builder.callbackHttpConnectionTimeout;
        }
        if (builder.callbackHttpReadTimeout == 0) {
            this.callbackHttpReadTimeout = 30000;
        } else {
            this.callbackHttpReadTimeout = builder.callbackHttpReadTimeout;
        }
        // The agent defaults to the product, so the agent name is always available for the
        // payload.
        this.agent = builder.agent == null ? builder.product : builder.agent;

        // Null suppliers become empty-map suppliers, so callback can iterate their results without
        // null checks.
        this.callbackRequestHeaderSupplier = builder.callbackRequestHeaderSupplier == null ? Collections::emptyMap : builder.callbackRequestHeaderSupplier;
        this.requestPropertiesSupplier = builder.requestPropertiesSupplier == null ? Collections::emptyMap : builder.requestPropertiesSupplier;
    }

    /**
     * Clock hook read once per callback; every timestamp of that callback derives from the single
     * value it returns.
     */
    long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Uses the same clock, but is read only after the request body has been written.
     */
    long calculateHttpRequestTime() {
        return currentTime();
    }

    /**
     * @throws CallbackFailure When there is an issue with handling callback
     * @see com.prisafen.licensing.LicenseCallbackHandler#callback()
     */
    @Override
    public synchronized void callback() throws CallbackFailure {
        // Calls the synchronized overload on the same monitor; Java locks are reentrant, so this
        // does not block.
        callback(callbackRequestHeaderSupplier.get());
    }

    @Override
    public synchronized void callback(Map<String, String> headers) throws CallbackFailure {
        if (headers == null) {
            headers = Collections.emptyMap();
        }

        // One timestamp feeds callbackTimestamp, the success and failure dates and the clock
        // check, so they all agree.
        final long currentTime = currentTime();
        attempts.incrementAndGet();

        // The validation result is not used here. Any exception is logged at debug and swallowed,
        // so a bad license never stops the report.
        try {
            final License license = LicenseManager.getInstance().getLicense();
            if (license != null) {
                licenseValidator.validateLicense(license);
            }
        } catch (final InvalidLicenseException e) {
            logger.debug("Current License validation failed during callback", e);
        } catch (final Exception e) {
            logger.debug("Unexpected exception while validating license during callback", e);
        }

        // Stored errors are rendered as properties text; a null rendering becomes an empty body.
        final Properties errors = licenseRepository.getError();
        String body = PropertiesUtils.toString(errors);
        if (body == null) {
            body = "";
        }

        final Properties props = new Properties();
        // A repository without a status is reported as OK.
        LicenseStatus licenseStatus = licenseRepository.getStatus();
        if (licenseStatus == null) {
            licenseStatus = LicenseStatus.OK;
        }
        String status = licenseStatus.toString();
        props.setProperty("status", status);

        // EXPIRED is sent as it is and stored errors are not merged. Otherwise, with no errors the
        // status is kept. With errors the status becomes WARN and each error entry becomes its own
        // payload key, e.g. OK plus one stored error gives status=WARN plus that key.
        if (!LicenseStatus.EXPIRED.equalsIgnoreCase(status)) {
            if (status != null && body.trim().length() <= 0) {
                props.setProperty("status", status);
            } else if (body != null && body.trim().length() > 0) {
                status = LicenseStatus.WARN.toString();
                props.setProperty("status", status);
                // Loading from an in-memory stream; an IOException is reported as CallbackFailure
                // before any network contact.
                try (InputStream bais = new ByteArrayInputStream(body.getBytes())) {
                    props.load(bais);
                } catch (final IOException exception) {
                    throw new CallbackFailure("Unable to prepare callback request payload", exception);
                }
            } else {
                props.setProperty("status", LicenseStatus.OK.toString());
            }
        }

        props.setProperty("callbackUUID", INSTANCE_UUID);
        props.setProperty("callbackTimestamp", String.valueOf(currentTime));

        final Map<String, String> properties = requestPropertiesSupplier.get();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            props.setProperty(entry.getKey(), entry.getValue());
        }
        props.setProperty("agent", agent.getName());
        if (agent.getVersion() != null) {
            props.setProperty("agentVersion", agent.getVersion());
        }
        if (product.getVersion() != null) {
            props.setProperty("version", product.getVersion());
        }

        final Properties p = new Properties();
        try {
            // For base B and product key K the target is B/licensing/K; the key is appended
            // without encoding.
            final String url = callbackServerUrl + "/licensing/" + productKeyProvider.getProductKey();

            logger.trace("Attempting to initiate callback");
            final URL obj = new URL(url);
            final HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setConnectTimeout(callbackHttpConnectionTimeout);
            con.setReadTimeout(callbackHttpReadTimeout);
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", "toro");
            con.setRequestProperty("Accept", "application/octet-stream");
            con.setDoOutput(true);

            // Caller headers are applied after the defaults, so they can replace User-Agent or
            // Accept.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                con.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // Properties.store writes a comment line and a date line before the entries;
            // getOutputStream opens the connection.
            props.store(con.getOutputStream(), "");
            final long lastHttpCall = calculateHttpRequestTime();

            // The response is a signed payload that is decrypted and verified before being read as properties
            try (final InputStream is = con.getInputStream()) {
                lastHttpCallback.set(lastHttpCall);
                final byte[] response = IOUtils.toByteArray(is);
                final SignedLicense sl = licenseResolver.resolve(response);
                final byte[] unenc = LicenseManager.getInstance().decryptAndVerifyData(sl);
                p.load(new StringReader(new String(unenc)));
            }
            logger.trace("Callback successful");
            // The recorded success time is the callback's start time, not the time the response
            // arrived.
            lastSuccessfulHttpCallback.set(currentTime);
            // A success ends the failure run both in the repository and in memory.
            licenseRepository.removeLastCallbackFailureDate();
            lastFailureCallback.set(-1L);
        } catch (Throwable e) {
            logger.trace("Callback failure due to an exception", e);
            if (licenseRepository.getLastCallbackFailureDate() == -1L && licenseRepository.getStatus() != LicenseStatus.REVOKED) {
                licenseRepository.updateLastCallbackFailureDate(currentTime);
                lastFailureCallback.set(currentTime);
            }
            // Connect and read timeouts become ServerCallbackFailure; every other cause becomes
            // CallbackFailure.
            if (e instanceof SocketTimeoutException) {
                throw new ServerCallbackFailure("There was a problem in contacting the server", e);
            } else {
                throw new CallbackFailure("There was a problem when callback was attempted", e);
            }
        }

        try {
            // The clock check is optional and runs only when the reply carries currentTime.
            final String eccTimeString = p.getProperty("currentTime");
            if (eccTimeString == null) {
                logger.debug("Server time validation check skipped. Server did not return currentTime property");
            } else {
                // -1 marks an unparsable value, so a server sending -1 is treated like one sending
                // nothing. NumberFormatException is an IllegalArgumentException.
                long eccTimeLong = -1;
                try {
                    eccTimeLong = Long.parseLong(eccTimeString);
                } catch (final IllegalArgumentException e) {
                    logger.debug("Server time validation check skipped. Server did not return a valid currentTime property. Value [" + eccTimeString + "]");
                }
                if (eccTimeLong != -1) {
                    final LocalDateTime cur = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentTime), ZoneId.systemDefault());
                    final LocalDateTime eccTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(eccTimeLong), ZoneId.systemDefault());
                    // On mismatch the helper has already revoked the license. Returning skips the
                    // reply's status, reason and license, but the finally block still flushes the
                    // revocation.
                    if (isServerTimeMismatched(cur, eccTime)) {
                        logger.debug("Local Machine time exceed maximum time different of -+" + MAX_TIME_DIFFERENCE + " hours. Local time is [" + cur + "] while Server time is [" + eccTime + "]. Callback attempt is terminated");
                        return;
                    }
                }
            }

            // A reply without status passes null to updateStatus.
            LicenseStatus responseLicenseStatus = null;
            if (p.containsKey("status")) {
                responseLicenseStatus = LicenseStatus.from(p.getProperty("status"));
            }
            final String responseReason = p.getProperty("reason");

            String newLicense = p.getProperty("newLicense");
            if (newLicense != null) {
                newLicense = WHITE_SPACE_PATTERN.matcher(newLicense).replaceAll("");
            }

            // A missing reason clears the stored one rather than keeping it.
            if (responseReason == null) {
                logger.trace("Removing license reason. Server response reason is null");
                licenseRepository.removeReason();
            } else {
                logger.trace("Updating reason with [" + responseReason + "]");
                licenseRepository.updateReason(responseReason);
            }

            logger.trace("Updating license status with [" + responseLicenseStatus + "]");
            licenseRepository.updateStatus(responseLicenseStatus);

            String oldLicense = licenseRepository.getLicense();
            if (oldLicense != null) {
                oldLicense = WHITE_SPACE_PATTERN.matcher(oldLicense).replaceAll("");
            }

            // With no new or an unchanged license: if none is stored, a REVOKED reply whose reason
            // contains "product key not found" (any case) is reset to OK with no reason, undoing
            // what was just written. If a license is stored, REVOKED triggers revokeLicense with
            // the server's reason. Otherwise the status already written stands.
            if (newLicense == null || newLicense.equals(oldLicense)) {
                if (oldLicense == null || oldLicense.trim().isEmpty()) {
                    if (LicenseStatus.REVOKED == responseLicenseStatus && responseReason != null && responseReason.toLowerCase().contains("product key not found")) {
                        logger.trace("Resetting License repository for first time user");
                        licenseRepository.updateStatus(LicenseStatus.OK);
                        licenseRepository.removeReason();
                    }
                } else {
                    if (responseLicenseStatus != null && LicenseStatus.REVOKED == responseLicenseStatus) {
                        logger.trace("Server revoked license. Revoking license...");
                        LicenseManagerUtils.revokeLicense(licenseRepository, responseReason);
                    }
                }
            } else {
                // The whitespace-stripped text is installed. An expired license marks the
                // repository expired with the exception message. Other exceptions propagate after
                // the flush and skip lastSuccessfulCallback.
                logger.trace("Attempting to install new License [" + newLicense + "]. Replacing old license [" + oldLicense + "]");
                try {
                    LicenseManager.getInstance().storeLicense(newLicense);
                    logger.trace("License installed");
                } catch (ExpiredLicenseException e) {
                    LicenseManagerUtils.expireLicense(licenseRepository, e.getMessage());
                    logger.debug("Attempts to install license failed. License already expired", e);
                }
            }

            lastSuccessfulCallback.set(currentTime);
        } finally {
            logger.trace("License repository flushed");
            // Runs for every path after a verified reply, including the clock-mismatch return and
            // exceptions while applying it.
            licenseRepository.flush();
        }

    }

    /**
     * Revokes the license as a side effect when it returns true. The difference is local minus
     * server, truncated to whole hours: local 50 h ahead gives 50, revoked as ahead; 49 h behind
     * gives -49, revoked as behind; 48 h 30 min gives 48 and passes.
     */
    private boolean isServerTimeMismatched(LocalDateTime currentTime, LocalDateTime serverTime) {
        long difference = Duration.between(serverTime, currentTime).toHours();
        if (difference < -MAX_TIME_DIFFERENCE || difference > MAX_TIME_DIFFERENCE) {
            LicenseManagerUtils.revokeLicense(licenseRepository, "System clock is " + (difference > MAX_TIME_DIFFERENCE ? "ahead" : "behind"));
            return true;
        }
        return false;
    }

    /**
     * @see com.prisafen.licensing.LicenseCallbackHandler#getLastHttpCallback()
     */
    @Override
    public long getLastHttpCallback() {
        return lastHttpCallback.get();
    }

    /**
     * @see com.prisafen.licensing.LicenseCallbackHandler#getCallbackAttempts()
     */
    @Override
    public long getCallbackAttempts() {
        return attempts.get();
    }

    /**
     * @see com.prisafen.licensing.LicenseCallbackHandler#getLastFailureHttpCallback()
     */
    @Override
    public long getLastFailureHttpCallback() {
        // -1 when the last callback succeeded or no failure was recorded.
        return lastFailureCallback.get();
    }

    /**
     * @see com.prisafen.licensing.LicenseCallbackHandler#getLastSuccessfulCallback()
     */
    @Override
    public long getLastSuccessfulCallback() {
        return lastSuccessfulCallback.get();
    }

    /**
     * @see com.prisafen.licensing.LicenseCallbackHandler#getLastSuccessfulHttpCallback()
     */
    @Override
    public long getLastSuccessfulHttpCallback() {
        return lastSuccessfulHttpCallback.get();
    }

    /**
     * Builder class for ToroLicenseCallbackHandler
     */
    static class Builder {
        /**
         * Optional; null selects the default server URL.
         */
        private String callbackServerUrl;

        private final LicenseRepository licenseRepository;
        private final LicenseValidator licenseValidator;
        private final ProductKeyProvider productKeyProvider;
        private final Product product;
        private final SignedLicenseDataResolver licenseResolver;
        /**
         * Left at 0 unless set, which selects the handler's default timeouts.
         */
        private int callbackHttpConnectionTimeout;
        private int callbackHttpReadTimeout;
        private Product agent;
        private Supplier<Map<String, String>> callbackRequestHeaderSupplier;
        private Supplier<Map<String, String>> requestPropertiesSupplier;

        /**
         * Arguments are not checked here; null required values fail in build.
         */
        public Builder(LicenseRepository licenseRepository, LicenseValidator licenseValidator,
                       ProductKeyProvider productKeyProvider, Product product, SignedLicenseDataResolver licenseResolver) {
            this.licenseRepository = licenseRepository;
            this.licenseValidator = licenseValidator;
            this.productKeyProvider = productKeyProvider;
            this.product = product;
            this.licenseResolver = licenseResolver;
        }

        public Builder callbackServerUrl(String callbackServerUrl) {
            this.callbackServerUrl = callbackServerUrl;
            return this;
        }

        public Builder callbackRequestHeaderSupplier(Supplier<Map<String, String>> callbackRequestHeaderSupplier) {
            this.callbackRequestHeaderSupplier = callbackRequestHeaderSupplier;
            return this;
        }

        public Builder callbackRequestPropertiesSupplier(Supplier<Map<String, String>> requestPropertiesSupplier) {
            this.requestPropertiesSupplier = requestPropertiesSupplier;
            return this;
        }

        public Builder callbackHttpConnectionTimeout(int callbackHttpConnectionTimeout) {
            this.callbackHttpConnectionTimeout = callbackHttpConnectionTimeout;
            return this;
        }

        public Builder callbackHttpReadTimeout(int callbackHttpReadTimeout) {
            this.callbackHttpReadTimeout = callbackHttpReadTimeout;
            return this;
        }

        public Builder agent(Product agent) {
            this.agent = agent;
            return this;
        }

        /**
         * Each build creates a handler with fresh counters, but every handler shares the same
         * callbackUUID.
         */
        ToroLicenseCallbackHandler build() {
            return new ToroLicenseCallbackHandler(this);
        }
    }
}
