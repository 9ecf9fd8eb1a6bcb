package com.prisafen.licensing;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * A licence: the product it is for, the period it is good for, whether it is free, and how many
 * processors it allows (0 for any number). It is read from the verified data of a signed licence.
 */
public final class License {

    private final String productName;
    private final long goodAfterDate;
    private final long goodBeforeDate;
    private final boolean free;
    private final int cpuLimit;

    License(String productName, long goodAfterDate, long goodBeforeDate, boolean free, int cpuLimit) {
        this.productName = productName;
        this.goodAfterDate = goodAfterDate;
        this.goodBeforeDate = goodBeforeDate;
        this.free = free;
        this.cpuLimit = cpuLimit;
    }

    /**
     * Reads the properties productName, goodAfterDate and goodBeforeDate (epoch milliseconds),
     * free and cpuLimit.
     */
    static License from(Properties properties) {
        return new License(properties.getProperty("productName"),
                Long.parseLong(properties.getProperty("goodAfterDate", "0")),
                Long.parseLong(properties.getProperty("goodBeforeDate", "0")),
                Boolean.parseBoolean(properties.getProperty("free", "false")),
                Integer.parseInt(properties.getProperty("cpuLimit", "0")));
    }

    public String getProductName() {
        return productName;
    }

    public long getGoodAfterDate() {
        return goodAfterDate;
    }

    public long getGoodBeforeDate() {
        return goodBeforeDate;
    }

    public boolean isFree() {
        return free;
    }

    public int getCpuLimit() {
        return cpuLimit;
    }

    public long getMilliSecondsLeft() {
        return Math.max(0, goodBeforeDate - System.currentTimeMillis());
    }

    public int getDaysLeft() {
        return (int) TimeUnit.MILLISECONDS.toDays(getMilliSecondsLeft());
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > goodBeforeDate;
    }
}
