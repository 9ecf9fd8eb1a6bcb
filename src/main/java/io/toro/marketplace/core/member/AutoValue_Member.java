/*
 * Holds one member record as an immutable value, together with the builder that creates it. The
 * Builder keeps values in boxed or reference fields, where null means not yet set. Its build()
 * checks the ten required properties and reports every missing one in a single
 * IllegalStateException. Only then does it call the private constructor, which stores the values
 * without further checks. The accessors return the stored fields under the JSON names Jackson
 * reads and writes. equals, hashCode and toString cover all twenty-two properties, and equals
 * reads the other object through Member's accessors, so it can compare against other Member
 * subclasses.
 */
package io.toro.marketplace.core.member;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Collection;
import java.util.Date;

import javax.annotation.Nullable;

/**
 * Final, so the value cannot be subclassed. Instances come only from Builder.build(), because the
 * constructor is private and the nested Builder is its sole caller.
 */
final class AutoValue_Member extends Member {

    /**
     * The required reference fields (dateRegistered, email, organizationCode) are non-null in
     * every built instance because build() rejects null for them. The remaining reference fields
     * may be null.
     */
    private final long id;
    private final Date dateRegistered;
    private final String email;
    private final boolean enabled;
    private final int failedLoginAttempts;
    private final String fullName;
    private final String lastIpAddressLoginFailed;
    private final String lastIpAddressLoginSuccess;
    private final String mobilePhone;
    private final String position;
    private final String type;
    private final String abbreviation;
    private final URI avatar;
    private final String organizationCode;
    private final String organizationName;
    private final String marketplacePrefix;
    private final boolean newLogin;
    private final String productKey;
    private final long newActivitiesCount;
    private final long allActivitiesCount;
    private final long outstandingDownloadsCount;
    /**
     * May be null. equals and hashCode treat null as different from an empty collection: null only
     * equals null, and an empty list never equals null.
     */
    private final Collection<Organisation> organisations;
    /**
     * Version stamp for Java serialization. Changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = -3676843993696561106L;

    /**
     * Takes the values in field order and stores them as given, with no null checks and no
     * defensive copies. The non-null guarantees for required values rest entirely on
     * Builder.build(), which validates before calling here.
     */
    private AutoValue_Member(
            long id,
            Date dateRegistered,
            String email,
            boolean enabled,
            int failedLoginAttempts,
            @Nullable String fullName,
            @Nullable String lastIpAddressLoginFailed,
            @Nullable String lastIpAddressLoginSuccess,
            @Nullable String mobilePhone,
            @Nullable String position,
            @Nullable String type,
            @Nullable String abbreviation,
            @Nullable URI avatar,
            String organizationCode,
            @Nullable String organizationName,
            @Nullable String marketplacePrefix,
            boolean newLogin,
            @Nullable String productKey,
            long newActivitiesCount,
            long allActivitiesCount,
            long outstandingDownloadsCount,
            @Nullable Collection<Organisation> organisations) {
        this.id = id;

        this.dateRegistered = dateRegistered;
        this.email = email;
        this.enabled = enabled;

        this.failedLoginAttempts = failedLoginAttempts;

        this.fullName = fullName;

        this.lastIpAddressLoginFailed = lastIpAddressLoginFailed;

        this.lastIpAddressLoginSuccess = lastIpAddressLoginSuccess;

        this.mobilePhone = mobilePhone;

        this.position = position;

        this.type = type;

        this.abbreviation = abbreviation;

        this.avatar = avatar;

        this.organizationCode = organizationCode;

        this.organizationName = organizationName;

        this.marketplacePrefix = marketplacePrefix;

        this.newLogin = newLogin;

        this.productKey = productKey;

        this.newActivitiesCount = newActivitiesCount;

        this.allActivitiesCount = allActivitiesCount;

        this.outstandingDownloadsCount = outstandingDownloadsCount;

        this.organisations = organisations;
    }

    /**
     * Serialized as memberId rather than id. The Member.Builder setter carries the same name, so
     * JSON written from this object can be read back.
     */
    @JsonProperty("memberId")
    @Override
    public long id() {
        return id;
    }

    @JsonProperty("dateRegistered")
    @Override
    public Date dateRegistered() {
        return dateRegistered;
    }

    @JsonProperty("email")
    @Override
    public String email() {
        return email;
    }

    @JsonProperty("enabled")
    @Override
    public boolean enabled() {
        return enabled;
    }

    @JsonProperty("failedLoginAttempts")
    @Override
    public int failedLoginAttempts() {
        return failedLoginAttempts;
    }

    /**
     * The JSON name is the all-lower-case fullname, matching the builder setter. A payload spelled
     * fullName would not bind and would be skipped as an unknown property.
     */
    @Nullable
    @JsonProperty("fullname")
    @Override
    public String fullName() {
        return fullName;
    }

    @Nullable
    @JsonProperty("lastIpAddressLoginFailed")
    @Override
    public String lastIpAddressLoginFailed() {
        return lastIpAddressLoginFailed;
    }

    @Nullable
    @JsonProperty("lastIpAddressLoginSuccess")
    @Override
    public String lastIpAddressLoginSuccess() {
        return lastIpAddressLoginSuccess;
    }

    @Nullable
    @JsonProperty("mobilePhone")
    @Override
    public String mobilePhone() {
        return mobilePhone;
    }

    @Nullable
    @JsonProperty("position")
    @Override
    public String position() {
        return position;
    }

    /**
     * Exposed in JSON as memberType.
     */
    @Nullable
    @JsonProperty("memberType")
    @Override
    public String type() {
        return type;
    }

    @Nullable
    @JsonProperty("abbreviation")
    @Override
    public String abbreviation() {
        return abbreviation;
    }

    @Nullable
    @JsonProperty("avatar")
    @Override
    public URI avatar() {
        return avatar;
    }

    /**
     * JSON uses the spelling organisationCode while the method uses organization. When renaming,
     * keep the accessor and builder annotations in step.
     */
    @JsonProperty("organisationCode")
    @Override
    public String organizationCode() {
        return organizationCode;
    }

    @Nullable
    @JsonProperty("organisationName")
    @Override
    public String organizationName() {
        return organizationName;
    }

    @Nullable
    @JsonProperty("marketplacePrefix")
    @Override
    public String marketplacePrefix() {
        return marketplacePrefix;
    }

    @JsonProperty("newLogin")
    @Override
    public boolean newLogin() {
        return newLogin;
    }

    @Nullable
    @JsonProperty("productKey")
    @Override
    public String productKey() {
        return productKey;
    }

    @JsonProperty("newActivitiesCount")
    @Override
    public long newActivitiesCount() {
        return newActivitiesCount;
    }

    @JsonProperty("allActivitiesCount")
    @Override
    public long allActivitiesCount() {
        return allActivitiesCount;
    }

    @JsonProperty("outstandingDownloadsCount")
    @Override
    public long outstandingDownloadsCount() {
        return outstandingDownloadsCount;
    }

    /**
     * The collection is returned as stored, so callers see the same reference the builder
     * received.
     */
    @JsonProperty("organisations")
    @Nullable
    @Override
    public Collection<Organisation> organisations() {
        return organisations;
    }

    @Override
    public String toString() {
        // Lists every property in declaration order as name=value pairs. Null fields print as
        // null, and the collection prints through its own toString.
        return "Member{"
                + "id=" + id + ", "
                + "dateRegistered=" + dateRegistered + ", "
                + "email=" + email + ", "
                + "enabled=" + enabled + ", "
                + "failedLoginAttempts=" + failedLoginAttempts + ", "
                + "fullName=" + fullName + ", "
                + "lastIpAddressLoginFailed=" + lastIpAddressLoginFailed + ", "
                + "lastIpAddressLoginSuccess=" + lastIpAddressLoginSuccess + ", "
                + "mobilePhone=" + mobilePhone + ", "
                + "position=" + position + ", "
                + "type=" + type + ", "
                + "abbreviation=" + abbreviation + ", "
                + "avatar=" + avatar + ", "
                + "organizationCode=" + organizationCode + ", "
                + "organizationName=" + organizationName + ", "
                + "marketplacePrefix=" + marketplacePrefix + ", "
                + "newLogin=" + newLogin + ", "
                + "productKey=" + productKey + ", "
                + "newActivitiesCount=" + newActivitiesCount + ", "
                + "allActivitiesCount=" + allActivitiesCount + ", "
                + "outstandingDownloadsCount=" + outstandingDownloadsCount + ", "
                + "organisations=" + organisations
                + "}";
    }

    /**
     * Compares every property, in the same order hashCode mixes them.
     */
    @Override
    public boolean equals(Object o) {
        // The identity shortcut skips the field comparisons when both references are the same.
        if (o == this) {
            return true;
        }
        // Accepts any Member, not only this class, and reads the other side through its accessors.
        // A DelegatingMember wrapping an equal value therefore compares equal from this side.
        if (o instanceof Member) {
            Member that = (Member) o;
            // dateRegistered, email and organizationCode are compared with equals directly, since
            // build() guarantees they are non-null. Nullable fields use the ternary so that two
            // nulls count as equal. Date equality compares the millisecond instant. Collections
            // use their own equals, so a List and a Set holding the same elements are not equal.
            return this.id == that.id()
                    && this.dateRegistered.equals(that.dateRegistered())
                    && this.email.equals(that.email())
                    && this.enabled == that.enabled()
                    && this.failedLoginAttempts == that.failedLoginAttempts()
                    && (this.fullName == null ? that.fullName() == null
                    : this.fullName.equals(that.fullName()))
                    && (this.lastIpAddressLoginFailed == null ? that.lastIpAddressLoginFailed() == null
                    : this.lastIpAddressLoginFailed.equals(that.lastIpAddressLoginFailed()))
                    && (this.lastIpAddressLoginSuccess == null ? that.lastIpAddressLoginSuccess() == null
                    : this.lastIpAddressLoginSuccess.equals(that.lastIpAddressLoginSuccess()))
                    && (this.mobilePhone == null ? that.mobilePhone() == null
                    : this.mobilePhone.equals(that.mobilePhone()))
                    && (this.position == null ? that.position() == null
                    : this.position.equals(that.position()))
                    && (this.type == null ? that.type() == null
                    : this.type.equals(that.type()))
                    && (this.abbreviation == null ? that.abbreviation() == null
                    : this.abbreviation.equals(that.abbreviation()))
                    && (this.avatar == null ? that.avatar() == null
                    : this.avatar.equals(that.avatar()))
                    && this.organizationCode.equals(that.organizationCode())
                    && (this.organizationName == null ? that.organizationName() == null
                    : this.organizationName.equals(that.organizationName()))
                    && (this.marketplacePrefix == null ? that.marketplacePrefix() == null
                    : this.marketplacePrefix.equals(that.marketplacePrefix()))
                    && this.newLogin == that.newLogin()
                    && (this.productKey == null ? that.productKey() == null
                    : this.productKey.equals(that.productKey()))
                    && this.newActivitiesCount == that.newActivitiesCount()
                    && this.allActivitiesCount == that.allActivitiesCount()
                    && this.outstandingDownloadsCount == that.outstandingDownloadsCount()
                    && (this.organisations == null ? that.organisations() == null
                    : this.organisations.equals(that.organisations()));
        }
        // Anything that is not a Member, including null, is never equal, because instanceof is
        // false for null.
        return false;
    }

    @Override
    public int hashCode() {
        // Seeds with 1, then for each property multiplies by 1000003 and XORs in that property's
        // hash. Int overflow wraps silently and is part of the mixing. Equal values always hash
        // alike because each property's hash agrees with how equals compares it.
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into the int: the high half is XORed onto the low half, and the
        // compound assignment keeps the low 32 bits. For id = 1L << 32, (id >>> 32) is 1 and 1 ^
        // id is 0x100000001, so 1 is what gets mixed in.
        h ^= (id >>> 32) ^ id;
        h *= 1000003;
        h ^= dateRegistered.hashCode();
        h *= 1000003;
        h ^= email.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        h ^= enabled ? 1231 : 1237;
        h *= 1000003;
        h ^= failedLoginAttempts;
        h *= 1000003;
        // A null optional field contributes 0 after the multiply.
        h ^= (fullName == null) ? 0 : fullName.hashCode();
        h *= 1000003;
        h ^= (lastIpAddressLoginFailed == null) ? 0 : lastIpAddressLoginFailed.hashCode();
        h *= 1000003;
        h ^= (lastIpAddressLoginSuccess == null) ? 0 : lastIpAddressLoginSuccess.hashCode();
        h *= 1000003;
        h ^= (mobilePhone == null) ? 0 : mobilePhone.hashCode();
        h *= 1000003;
        h ^= (position == null) ? 0 : position.hashCode();
        h *= 1000003;
        h ^= (type == null) ? 0 : type.hashCode();
        h *= 1000003;
        h ^= (abbreviation == null) ? 0 : abbreviation.hashCode();
        h *= 1000003;
        h ^= (avatar == null) ? 0 : avatar.hashCode();
        h *= 1000003;
        h ^= organizationCode.hashCode();
        h *= 1000003;
        h ^= (organizationName == null) ? 0 : organizationName.hashCode();
        h *= 1000003;
        h ^= (marketplacePrefix == null) ? 0 : marketplacePrefix.hashCode();
        h *= 1000003;
        h ^= newLogin ? 1231 : 1237;
        h *= 1000003;
        h ^= (productKey == null) ? 0 : productKey.hashCode();
        h *= 1000003;
        // The three counts are folded into the hash the same way as id.
        h ^= (newActivitiesCount >>> 32) ^ newActivitiesCount;
        h *= 1000003;
        h ^= (allActivitiesCount >>> 32) ^ allActivitiesCount;
        h *= 1000003;
        h ^= (outstandingDownloadsCount >>> 32) ^ outstandingDownloadsCount;
        h *= 1000003;
        // Uses the collection's own hashCode, so element order affects the hash for lists but not
        // for sets.
        h ^= (organisations == null) ? 0 : organisations.hashCode();
        return h;
    }

    /**
     * Uses boxed fields so that null can mean not yet set, even for primitive properties.
     * Member.builder() goes through the no-argument constructor and then pre-sets every required
     * value except email.
     */
    static final class Builder extends Member.Builder {
        private Long id;
        private Date dateRegistered;
        private String email;
        private Boolean enabled;
        private Integer failedLoginAttempts;
        private String fullName;
        private String lastIpAddressLoginFailed;
        private String lastIpAddressLoginSuccess;
        private String mobilePhone;
        private String position;
        private String type;
        private String abbreviation;
        private URI avatar;
        private String organizationCode;
        private String organizationName;
        private String marketplacePrefix;
        private Boolean newLogin;
        private String productKey;
        private Long newActivitiesCount;
        private Long allActivitiesCount;
        private Long outstandingDownloadsCount;
        private Collection<Organisation> organisations;

        /**
         * Starts with every property unset. build() fails unless each required setter has been
         * called first.
         */
        Builder() {
        }

        /**
         * Copies each property through the source's accessors, so any Member, including a
         * DelegatingMember, can seed a builder. The Date and the collection are stored as the
         * references the accessors return, not duplicated.
         */
        Builder(Member source) {
            this.id = source.id();
            this.dateRegistered = source.dateRegistered();
            this.email = source.email();
            // Primitive accessor results are autoboxed, so the seven primitive-backed required
            // fields are always set after this constructor.
            this.enabled = source.enabled();
            this.failedLoginAttempts = source.failedLoginAttempts();
            this.fullName = source.fullName();
            this.lastIpAddressLoginFailed = source.lastIpAddressLoginFailed();
            this.lastIpAddressLoginSuccess = source.lastIpAddressLoginSuccess();
            this.mobilePhone = source.mobilePhone();
            this.position = source.position();
            this.type = source.type();
            this.abbreviation = source.abbreviation();
            this.avatar = source.avatar();
            this.organizationCode = source.organizationCode();
            this.organizationName = source.organizationName();
            this.marketplacePrefix = source.marketplacePrefix();
            this.newLogin = source.newLogin();
            this.productKey = source.productKey();
            this.newActivitiesCount = source.newActivitiesCount();
            this.allActivitiesCount = source.allActivitiesCount();
            this.outstandingDownloadsCount = source.outstandingDownloadsCount();
            this.organisations = source.organisations();
        }

        /**
         * Each setter stores its argument, overwriting any earlier value, and returns this builder
         * for chaining. Primitive arguments are autoboxed.
         */
        @Override
        public Member.Builder id(long id) {
            this.id = id;
            return this;
        }

        @Override
        public Member.Builder dateRegistered(Date dateRegistered) {
            this.dateRegistered = dateRegistered;
            return this;
        }

        /**
         * Accepts null, which leaves email unset, so build() then reports it as missing. The same
         * holds for the dateRegistered and organizationCode setters.
         */
        @Override
        public Member.Builder email(String email) {
            this.email = email;
            return this;
        }

        @Override
        public Member.Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        @Override
        public Member.Builder failedLoginAttempts(int failedLoginAttempts) {
            this.failedLoginAttempts = failedLoginAttempts;
            return this;
        }

        @Override
        public Member.Builder fullName(@Nullable String fullName) {
            this.fullName = fullName;
            return this;
        }

        @Override
        public Member.Builder lastIpAddressLoginFailed(@Nullable String lastIpAddressLoginFailed) {
            this.lastIpAddressLoginFailed = lastIpAddressLoginFailed;
            return this;
        }

        @Override
        public Member.Builder lastIpAddressLoginSuccess(@Nullable String lastIpAddressLoginSuccess) {
            this.lastIpAddressLoginSuccess = lastIpAddressLoginSuccess;
            return this;
        }

        @Override
        public Member.Builder mobilePhone(@Nullable String mobilePhone) {
            this.mobilePhone = mobilePhone;
            return this;
        }

        @Override
        public Member.Builder position(@Nullable String position) {
            this.position = position;
            return this;
        }

        @Override
        public Member.Builder type(@Nullable String type) {
            this.type = type;
            return this;
        }

        @Override
        public Member.Builder abbreviation(@Nullable String abbreviation) {
            this.abbreviation = abbreviation;
            return this;
        }

        @Override
        public Member.Builder avatar(@Nullable URI avatar) {
            this.avatar = avatar;
            return this;
        }

        @Override
        public Member.Builder organizationCode(String organizationCode) {
            this.organizationCode = organizationCode;
            return this;
        }

        @Override
        public Member.Builder organizationName(@Nullable String organizationName) {
            this.organizationName = organizationName;
            return this;
        }

        @Override
        public Member.Builder marketplacePrefix(@Nullable String marketplacePrefix) {
            this.marketplacePrefix = marketplacePrefix;
            return this;
        }

        @Override
        public Member.Builder newLogin(boolean newLogin) {
            this.newLogin = newLogin;
            return this;
        }

        @Override
        public Member.Builder productKey(@Nullable String productKey) {
            this.productKey = productKey;
            return this;
        }

        @Override
        public Member.Builder newActivitiesCount(long newActivitiesCount) {
            this.newActivitiesCount = newActivitiesCount;
            return this;
        }

        @Override
        public Member.Builder allActivitiesCount(long allActivitiesCount) {
            this.allActivitiesCount = allActivitiesCount;
            return this;
        }

        @Override
        public Member.Builder outstandingDownloadsCount(long outstandingDownloadsCount) {
            this.outstandingDownloadsCount = outstandingDownloadsCount;
            return this;
        }

        /**
         * Stores the reference as given. Null is allowed and replaces the empty-list default that
         * Member.builder() sets.
         */
        @Override
        public Member.Builder organisations(@Nullable Collection<Organisation> organisations) {
            this.organisations = organisations;
            return this;
        }

        /**
         * Produces a Member only when all ten required properties are set. Otherwise it throws
         * without creating anything.
         */
        @Override
        public Member build() {
            // Appends the name of every missing required property, each with a leading space, so
            // one exception lists them all. For example, with email and organizationCode unset,
            // the message is "Missing required properties: email organizationCode".
            String missing = "";
            if (this.id == null) {
                missing += " id";
            }
            if (this.dateRegistered == null) {
                missing += " dateRegistered";
            }
            if (this.email == null) {
                missing += " email";
            }
            if (this.enabled == null) {
                missing += " enabled";
            }
            if (this.failedLoginAttempts == null) {
                missing += " failedLoginAttempts";
            }
            if (this.organizationCode == null) {
                missing += " organizationCode";
            }
            if (this.newLogin == null) {
                missing += " newLogin";
            }
            if (this.newActivitiesCount == null) {
                missing += " newActivitiesCount";
            }
            if (this.allActivitiesCount == null) {
                missing += " allActivitiesCount";
            }
            if (this.outstandingDownloadsCount == null) {
                missing += " outstandingDownloadsCount";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing the boxed fields here cannot throw, because the checks above ruled out null
            // for all seven primitive properties. Optional fields that were never set pass through
            // as null.
            return new AutoValue_Member(
                    this.id,
                    this.dateRegistered,
                    this.email,
                    this.enabled,
                    this.failedLoginAttempts,
                    this.fullName,
                    this.lastIpAddressLoginFailed,
                    this.lastIpAddressLoginSuccess,
                    this.mobilePhone,
                    this.position,
                    this.type,
                    this.abbreviation,
                    this.avatar,
                    this.organizationCode,
                    this.organizationName,
                    this.marketplacePrefix,
                    this.newLogin,
                    this.productKey,
                    this.newActivitiesCount,
                    this.allActivitiesCount,
                    this.outstandingDownloadsCount,
                    this.organisations);
        }
    }

}
