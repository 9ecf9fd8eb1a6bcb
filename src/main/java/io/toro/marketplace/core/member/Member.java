/*
 * Defines the member value: its abstract accessors, the JSON names used to read and write it, and
 * the builder through which instances are made. builder() and toBuilder() both return an
 * AutoValue_Member.Builder. Jackson deserializes by calling the private create() method, applying
 * each JSON property to the matching setter, and then calling build(). Because create() starts
 * from builder(), a JSON payload only has to supply email; every other required property falls
 * back to the defaults set there.
 */
package io.toro.marketplace.core.member;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.annotation.Nullable;

@JsonDeserialize(builder = Member.Builder.class)
public abstract class Member implements Serializable {

    private static final long serialVersionUID = -3676843993696561106L;
    /**
     * Placeholder id that builder() sets when no id is supplied, so a Member holding it was either
     * built without an explicit id or was given this exact value.
     */
    public static final long NO_ID = -696891L;

    /**
     * Accessor names and JSON names differ for id (memberId), fullName (fullname), type
     * (memberType) and the two organization properties (organisationCode, organisationName). The
     * builder setters below carry the same JSON names.
     */
    @JsonProperty("memberId")
    public abstract long id();

    @JsonProperty("dateRegistered")
    public abstract Date dateRegistered();

    @JsonProperty("email")
    public abstract String email();

    @JsonProperty("enabled")
    public abstract boolean enabled();

    @JsonProperty("failedLoginAttempts")
    public abstract int failedLoginAttempts();

    @Nullable
    @JsonProperty("fullname")
    public abstract String fullName();

    @Nullable
    @JsonProperty("lastIpAddressLoginFailed")
    public abstract String lastIpAddressLoginFailed();

    @Nullable
    @JsonProperty("lastIpAddressLoginSuccess")
    public abstract String lastIpAddressLoginSuccess();

    @Nullable
    @JsonProperty("mobilePhone")
    public abstract String mobilePhone();

    @Nullable
    @JsonProperty("position")
    public abstract String position();

    @Nullable
    @JsonProperty("memberType")
    public abstract String type();

    @Nullable
    @JsonProperty("abbreviation")
    public abstract String abbreviation();

    @Nullable
    @JsonProperty("avatar")
    public abstract URI avatar();

    @JsonProperty("organisationCode")
    public abstract String organizationCode();

    @Nullable
    @JsonProperty("organisationName")
    public abstract String organizationName();

    @Nullable
    @JsonProperty("marketplacePrefix")
    public abstract String marketplacePrefix();

    @JsonProperty("newLogin")
    public abstract boolean newLogin();

    @Nullable
    @JsonProperty("productKey")
    public abstract String productKey();

    @JsonProperty("newActivitiesCount")
    public abstract long newActivitiesCount();

    @JsonProperty("allActivitiesCount")
    public abstract long allActivitiesCount();

    @JsonProperty("outstandingDownloadsCount")
    public abstract long outstandingDownloadsCount();

    /**
     * Null only when set so explicitly. builder() defaults it to an empty list.
     */
    @JsonProperty("organisations")
    @Nullable
    public abstract Collection<Organisation> organisations();

    /**
     * Returns a builder seeded with this member's current values, so a modified copy can be built
     * without touching this instance.
     */
    public Builder toBuilder() {
        return new AutoValue_Member.Builder(
                this
        );
    }

    /**
     * Pre-sets every required property except email, so builder().email(x).build() succeeds while
     * builder().build() throws naming only email. dateRegistered is the time this method ran, not
     * the time of build(). The organisations default is Collections.emptyList(), which rejects add
     * and remove.
     */
    public static Builder builder() {
        return new AutoValue_Member.Builder()
                .id(NO_ID)
                .dateRegistered(new Date())
                .failedLoginAttempts(0)
                .organizationCode("")
                .enabled(true)
                .newLogin(true)
                .newActivitiesCount(0)
                .allActivitiesCount(0)
                .outstandingDownloadsCount(0)
                .organisations(Collections.emptyList());
    }

    /**
     * Same result as member.toBuilder(), but takes the source as an argument.
     */
    public static Builder builder(Member member) {
        return new AutoValue_Member.Builder(
                member
        );
    }

    /**
     * JSON properties with no matching setter are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Builder {

        @JsonCreator
        private static Builder create() {
            return Member.builder();
        }

        @JsonProperty("memberId")
        public abstract Builder id(long id);

        @JsonProperty("dateRegistered")
        public abstract Builder dateRegistered(Date dateRegistered);

        @JsonProperty("email")
        public abstract Builder email(String email);

        @JsonProperty("enabled")
        public abstract Builder enabled(boolean enabled);

        @JsonProperty("failedLoginAttempts")
        public abstract Builder failedLoginAttempts(int failedLoginAttempts);

        @JsonProperty("fullname")
        public abstract Builder fullName(String fullName);

        @JsonProperty("lastIpAddressLoginFailed")
        public abstract Builder lastIpAddressLoginFailed(String lastIpAddressLoginFailed);

        @JsonProperty("lastIpAddressLoginSuccess")
        public abstract Builder lastIpAddressLoginSuccess(String lastIpAddressLoginSuccess);

        @JsonProperty("mobilePhone")
        public abstract Builder mobilePhone(String mobilePhone);

        @JsonProperty("position")
        public abstract Builder position(String position);

        @JsonProperty("memberType")
        public abstract Builder type(String type);

        @JsonProperty("abbreviation")
        public abstract Builder abbreviation(String abbreviation);

        @JsonProperty("avatar")
        public abstract Builder avatar(URI avatar);

        @JsonProperty("organisationCode")
        public abstract Builder organizationCode(String organizationCode);

        @JsonProperty("organisationName")
        public abstract Builder organizationName(String organizationName);

        @JsonProperty("marketplacePrefix")
        public abstract Builder marketplacePrefix(String marketplacePrefix);

        @JsonProperty("newLogin")
        public abstract Builder newLogin(boolean newLogin);

        @JsonProperty("productKey")
        public abstract Builder productKey(String productKey);

        @JsonProperty("newActivitiesCount")
        public abstract Builder newActivitiesCount(long newActivitiesCount);

        @JsonProperty("allActivitiesCount")
        public abstract Builder allActivitiesCount(long allActivitiesCount);

        @JsonProperty("outstandingDownloadsCount")
        public abstract Builder outstandingDownloadsCount(long outstandingDownloadsCount);

        @JsonProperty("organisations")
        public abstract Builder organisations(Collection<Organisation> organisations);

        /**
         * Throws IllegalStateException listing every required property that is still unset.
         */
        public abstract Member build();
    }
}
