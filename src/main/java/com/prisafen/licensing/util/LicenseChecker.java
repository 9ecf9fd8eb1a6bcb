/*
 * Decides which license notice, if any, to show at runtime. It loads the current license from the
 * LicenseManager singleton, validates it, and then checks expiry, free use, remaining time and how
 * recently the last successful callback happened, in that order. Each outcome is a LicenseMessage
 * holding a message key and its arguments, and null means nothing needs showing. Validation errors
 * become keys built from the error's own key, with a marketplace link as the last argument.
 */
package com.prisafen.licensing.util;

import com.prisafen.licensing.License;
import com.prisafen.licensing.LicenseManager;
import com.prisafen.licensing.error.LicenseErrorMeta;
import com.prisafen.licensing.exception.InvalidLicenseException;
import com.prisafen.licensing.exception.ObjectDeserializationException;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * Performs runtime checks of an existing license and returns a message to show before the product stops working.
 */
public class LicenseChecker {

    public LicenseMessage validateLicense() {
        License license = null;
        // Base marketplace link. It keeps this form if loading the license fails, and the catch
        // blocks below reuse whatever value it holds at that point.
        String url = "//my.vendor.example/marketplace/";
        try {
            license = LicenseManager.getInstance().getLicense();

            if (license == null) {
                return new LicenseMessage("license.requestTrial", url + "applications");
            }

            // Set before validation so that every message from the catch blocks links to this
            // product's page.
            url = url + "application/vendor-" + license.getProductName();

            // Runs before the expiry and free checks, and any failure jumps to the catch blocks.
            LicenseManager.getInstance().validateLicense(license);
            int daysLeft = license.getDaysLeft();

            if (license.isExpired()) {
                return new LicenseMessage("license.expired", url);
            }

            if (license.isFree()) {
                return new LicenseMessage("license.using.free.message");
            }

            // Splits the remaining milliseconds into whole days, hours, minutes and seconds,
            // subtracting each unit once it is taken; for example 90,061,000 ms gives 1, 1, 1, 1.
            if (daysLeft <= 30) {
                long l = license.getMilliSecondsLeft();
                long days = TimeUnit.MILLISECONDS.toDays(l);
                l -= TimeUnit.DAYS.toMillis(days);
                long hours = TimeUnit.MILLISECONDS.toHours(l);
                l -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(l);
                l -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(l);

                return new LicenseMessage("license.timeRunningOut", "" + days, "" + hours, "" + minutes, "" + seconds, url);
            } else {
                long lastCallback = LicenseManager.getInstance().getLastSuccessfulCallback();
                long now = System.currentTimeMillis();
                long day = 1000L * 60L * 60L * 24L;

                // last successful callback is more than a week old
                if (now - (7 * day) > lastCallback) {
                    GregorianCalendar c = new GregorianCalendar();
                    c.setTimeInMillis(now - (7 * day) - lastCallback);
                    return new LicenseMessage("license.callback7", "" + c.get(GregorianCalendar.DAY_OF_YEAR));
                }

                // Tests 3, then 2, then 1 days, so the message carries the largest whole number of
                // days since the last callback; 2.5 days gives 2, and under one day falls through
                // to null.
                for (int i = 3; i > 0; i--) {
                    if (now - (i * day) > lastCallback) {
                        return new LicenseMessage("license.callback", "" + i);
                    }
                }
            }

            return null;
        } catch (InvalidLicenseException ex) {
            if (ex.getError() != null && !ex.getError().isEmpty()) {
                // Only the first error in the collection decides the message key and its
                // arguments.
                LicenseErrorMeta error = ex.getError().iterator().next();
                String[] attrs = new String[0];

                switch (error.getError()) {
                    case EXCEED_CPU_COUNT:
                        attrs = new String[]{Integer.toString(Runtime.getRuntime().availableProcessors()), url};
                        break;
                    case LICENSE_EXPIRED:
                        attrs = new String[]{new Date(license.getGoodBeforeDate()).toString(), url};
                        break;
                    case LICENSE_DATE_NOT_READY:
                        attrs = new String[]{new Date(license.getGoodAfterDate()).toString(), url};
                        break;
                    default:
                        attrs = new String[]{url};
                        break;
                }
                return new LicenseMessage("license." + error.getError().getKey(), attrs);
            } else {
                return new LicenseMessage("license.invalidLicense", url);
            }
        } catch (ObjectDeserializationException ex) {
            // Deserialization failures and any other exception give the same generic
            // invalid-license message as an exception with no error details.
            return new LicenseMessage("license.invalidLicense", url);
        } catch (Exception ex) {
            return new LicenseMessage("license.invalidLicense", url);
        }
    }
}
