package com.prisafen.licensing;

import com.prisafen.licensing.exception.CallbackFailure;
import com.prisafen.licensing.exception.ExpiredLicenseException;
import com.prisafen.licensing.exception.InvalidLicenseException;
import com.prisafen.licensing.exception.ObjectDeserializationException;
import com.prisafen.licensing.provider.Product;
import com.prisafen.licensing.repo.LicenseRepository;
import com.prisafen.licensing.repo.PropertiesLicenseRepository;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The installed licence: reading and verifying it, validating it, installing a new one, and the
 * callback to the licensing server. It is configured from system properties:
 * <ul>
 * <li>licensing.repository: the repository file (default ~/.prisafen/license.properties);</li>
 * <li>licensing.callbackUrl: the licensing server (default: the callback handler's own);</li>
 * <li>licensing.product, licensing.productVersion: the product (default "martini");</li>
 * <li>licensing.productKey: the product's key.</li>
 * </ul>
 * getInstance() makes a new manager when these settings change. Licences verify with the vendor's
 * public key, which the library holds itself (VENDOR_PUBLIC_KEY); none ships here, so no licence
 * verifies.
 */
public final class LicenseManager {

    static final String REPOSITORY = "licensing.repository";
    static final String CALLBACK_URL = "licensing.callbackUrl";
    static final String PRODUCT = "licensing.product";
    static final String PRODUCT_VERSION = "licensing.productVersion";
    static final String PRODUCT_KEY = "licensing.productKey";

    /**
     * The vendor's public key, X.509 in Base64; empty, as no key ships with this library.
     */
    private static final String VENDOR_PUBLIC_KEY = "";

    private static LicenseManager instance;

    private final Map<String, String> settings;
    private final LicenseRepository repository;
    private final LicenseValidator validator;
    private final SignedLicenseDataResolver resolver;
    private final LicenseCallbackHandler callbackHandler;

    private LicenseManager(Map<String, String> settings) {
        this.settings = settings;
        this.repository = new PropertiesLicenseRepository(Path.of(settings.get(REPOSITORY)));
        Product product = new Product(settings.get(PRODUCT), settings.get(PRODUCT_VERSION));
        this.validator = new DefaultLicenseValidator(product.getName());
        this.resolver = new Base64SignedLicenseDataResolver();
        String productKey = settings.get(PRODUCT_KEY);
        this.callbackHandler = new ToroLicenseCallbackHandler.Builder(repository, validator, () -> productKey,
                product, resolver)
                .callbackServerUrl(settings.get(CALLBACK_URL))
                .build();
    }

    public static synchronized LicenseManager getInstance() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put(REPOSITORY, System.getProperty(REPOSITORY,
                Path.of(System.getProperty("user.home"), ".prisafen", "license.properties").toString()));
        settings.put(CALLBACK_URL, System.getProperty(CALLBACK_URL));
        settings.put(PRODUCT, System.getProperty(PRODUCT, "martini"));
        settings.put(PRODUCT_VERSION, System.getProperty(PRODUCT_VERSION));
        settings.put(PRODUCT_KEY, System.getProperty(PRODUCT_KEY, ""));
        if (instance == null || !instance.settings.equals(settings)) {
            instance = new LicenseManager(settings);
        }
        return instance;
    }

    /**
     * The installed licence, or null when none is stored; throws ObjectDeserializationException
     * when the stored one cannot be read or does not verify.
     */
    public License getLicense() {
        String stored = repository.getLicense();
        if (stored == null || stored.trim().isEmpty()) {
            return null;
        }
        return read(stored);
    }

    public void validateLicense(License license) throws InvalidLicenseException {
        validator.validateLicense(license);
    }

    /**
     * Verifies and installs a signed licence, unless it has expired.
     */
    public void storeLicense(String license) throws ExpiredLicenseException {
        License read = read(license);
        if (read.isExpired()) {
            throw new ExpiredLicenseException("License expired on " + new Date(read.getGoodBeforeDate()));
        }
        repository.updateLicense(license);
        repository.flush();
    }

    /**
     * The licence data, once its signature verifies with the vendor's public key.
     */
    public byte[] decryptAndVerifyData(SignedLicense signedLicense) {
        if (VENDOR_PUBLIC_KEY.isEmpty()) {
            throw new ObjectDeserializationException("No vendor public key ships; no license can be verified");
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_PUBLIC_KEY)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(signedLicense.getData());
            if (!signature.verify(signedLicense.getSignature())) {
                throw new ObjectDeserializationException("The license's signature does not verify");
            }
            return signedLicense.getData();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ObjectDeserializationException("The license could not be verified", e);
        }
    }

    public long getLastSuccessfulCallback() {
        return callbackHandler.getLastSuccessfulCallback();
    }

    /**
     * Calls the licensing server back through the callback handler.
     */
    public void callback() throws CallbackFailure {
        callbackHandler.callback();
    }

    private License read(String license) {
        byte[] data = decryptAndVerifyData(resolver.resolve(license.getBytes(StandardCharsets.US_ASCII)));
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(new String(data, StandardCharsets.UTF_8)));
            return License.from(properties);
        } catch (IOException | IllegalArgumentException e) {
            throw new ObjectDeserializationException("The license data could not be read", e);
        }
    }
}
