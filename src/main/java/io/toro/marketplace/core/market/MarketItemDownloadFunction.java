package io.toro.marketplace.core.market;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Turns a downloaded item's content into what the caller of
 * {@link MarketApi#downloadItem(MarketItem, Map)} receives; one is registered for each item type
 * that needs processing, such as installing a package.
 */
@FunctionalInterface
public interface MarketItemDownloadFunction {

    Object apply(MarketItem item, InputStream content, Map<String, Object> downloadProperties) throws IOException;
}
