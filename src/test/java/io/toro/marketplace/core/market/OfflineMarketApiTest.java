/*
 * Checks that OfflineMarketApi, reached through a DelegatingMarketApi, answers queries with empty
 * results and false flags. It throws UnsupportedOperationException for upload, download and tag
 * search, which need the server.
 */
package io.toro.marketplace.core.market;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.common.data.Pageable;

import org.junit.jupiter.api.Test;

class OfflineMarketApiTest {

    @Test
    void answersEmptyAndRefusesWhatNeedsTheServer() throws Exception {
        // The wrapper must pass through both the offline answers and the exceptions.
        MarketApi offline = new DelegatingMarketApi(new OfflineMarketApi());
        MarketItem item = MarketItem.builder().id("a").version("1").name("A").description("d").build();

        assertFalse(offline.getItem("a").isPresent());
        assertTrue(offline.getItems().getItems().isEmpty());
        assertTrue(offline.searchItems("orders").getItems().isEmpty());
        assertTrue(offline.searchRecommended(null, Query.Visibility.ALL, null, Pageable.create(0, 5)).getItems().isEmpty());
        assertFalse(offline.canUpload("a", "1"));
        // The async subscription completes with false rather than failing, so get() returns
        // normally.
        assertFalse(offline.subscribeToItemAsync("a").get());
        assertThrows(UnsupportedOperationException.class, () -> offline.uploadItem(item, "text"));
        assertThrows(UnsupportedOperationException.class, () -> offline.downloadItem(item));
        // The async tag search throws at the call itself, before any future is returned.
        assertThrows(UnsupportedOperationException.class, () -> offline.searchItemTagsAsync("a", Pageable.create(0, 5)));
    }
}
