/*
 * Wraps another Member and answers every accessor by forwarding to it, so each call reports the
 * wrapped object's value at the moment of the call. It holds no values of its own. Because the
 * class is not final, a subclass can override single accessors while the rest keep forwarding.
 */
package io.toro.marketplace.core.member;

import java.net.URI;
import java.util.Collection;
import java.util.Date;

import javax.annotation.Nullable;

public class DelegatingMember extends Member {

    /**
     * Read on every accessor call and never replaced. If it is null, each accessor throws
     * NullPointerException.
     */
    private final Member member;

    /**
     * Stores the reference without checking or copying it, so the wrapper reflects whatever the
     * wrapped object returns later.
     */
    public DelegatingMember(Member member) {
        this.member = member;
    }

    @Override
    public long id() {
        return member.id();
    }

    @Override
    public Date dateRegistered() {
        return member.dateRegistered();
    }

    @Override
    public String email() {
        return member.email();
    }

    @Override
    public boolean enabled() {
        return member.enabled();
    }

    @Override
    public int failedLoginAttempts() {
        return member.failedLoginAttempts();
    }

    @Nullable
    @Override
    public String fullName() {
        return member.fullName();
    }

    @Nullable
    @Override
    public String lastIpAddressLoginFailed() {
        return member.lastIpAddressLoginFailed();
    }

    @Nullable
    @Override
    public String lastIpAddressLoginSuccess() {
        return member.lastIpAddressLoginSuccess();
    }

    @Nullable
    @Override
    public String mobilePhone() {
        return member.mobilePhone();
    }

    @Nullable
    @Override
    public String position() {
        return member.position();
    }

    @Nullable
    @Override
    public String type() {
        return member.type();
    }

    @Nullable
    @Override
    public String abbreviation() {
        return member.abbreviation();
    }

    @Nullable
    @Override
    public URI avatar() {
        return member.avatar();
    }

    @Override
    public String organizationCode() {
        return member.organizationCode();
    }

    @Nullable
    @Override
    public String organizationName() {
        return member.organizationName();
    }

    @Nullable
    @Override
    public String marketplacePrefix() {
        return member.marketplacePrefix();
    }

    @Override
    public boolean newLogin() {
        return member.newLogin();
    }

    @Nullable
    @Override
    public String productKey() {
        return member.productKey();
    }

    @Override
    public long newActivitiesCount() {
        return member.newActivitiesCount();
    }

    @Override
    public long allActivitiesCount() {
        return member.allActivitiesCount();
    }

    @Override
    public long outstandingDownloadsCount() {
        return member.outstandingDownloadsCount();
    }

    /**
     * Returns the wrapped object's collection itself, which may be null.
     */
    @Nullable
    @Override
    public Collection<Organisation> organisations() {
        return member.organisations();
    }
}
