/*
 * Tests the market API against a MockWebServer. Its dispatcher answers every token request with a
 * fixed token, T1, and passes every other request to a queue, so each test queues only the answers
 * for its API calls, in call order. The tests cover listing, fetching, searching, subscribing,
 * upload checks, uploads and downloads. They check each request path, which holds the product key
 * and the token, and how error codes come out. Downloads go through per-type processors that are
 * installed on the provider before the API is created.
 */
package io.toro.marketplace.core.market;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.core.ApiServiceException;
import io.toro.marketplace.core.DefaultMarketplaceApiFactoryProvider;
import io.toro.marketplace.core.product.Product;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefaultMarketApiTest {

    /**
     * Two item bodies that the tests reuse as answers. Each of them lists 0.9 as its only other
     * available version, which the upload checks rely on.
     */
    private static final String ITEM_A = item("a", "1.0", "Orders");
    private static final String ITEM_B = item("b", "2.0", "Billing");

    private final MockWebServer server = new MockWebServer();
    private final QueueDispatcher queue = new QueueDispatcher();
    private final DefaultMarketplaceApiFactoryProvider provider =
            new DefaultMarketplaceApiFactoryProvider(() -> Product.create("martini", "KEY"));
    /**
     * Created in setUp, after the download processors are installed.
     */
    private MarketApi api;

    /**
     * Builds an item JSON body with a fixed type and description, and with 0.9 as its one
     * available version.
     */
    private static String item(String id, String version, String name) {
        return "{\"id\":\"" + id + "\",\"version\":\"" + version + "\",\"name\":\"" + name
                + "\",\"description\":\"d\",\"type\":\"martini-package\",\"availableVersions\":[\"0.9\"]}";
    }

    @BeforeEach
    void setUp() throws Exception {
        // Every token request is signed in; the other requests are answered in order.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().equals("/oauth/token")) {
                    return new MockResponse().setBody("{\"access_token\":\"T1\",\"refresh_token\":\"R1\"}");
                }
                return queue.dispatch(request);
            }
        });
        server.start();
        System.setProperty(DefaultMarketplaceApiFactoryProvider.SERVER_URI_PROPERTY, server.url("/").toString());
        EnumMap<MarketItem.Type, MarketItemDownloadFunction> processors = new EnumMap<>(MarketItem.Type.class);
        // The SCRIPT processor returns the prefix property followed by the content read as UTF-8
        // text. No other type gets a processor here.
        processors.put(MarketItem.Type.SCRIPT, (item, content, properties) ->
                properties.get("prefix") + new String(content.readAllBytes(), StandardCharsets.UTF_8));
        provider.setDownloadProcessors(processors);
        api = provider.get("jane", "secret").marketApi();
    }

    @AfterEach
    void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues one answer for the next request that is not a token request.
     */
    private void answer(int code, String body) {
        queue.enqueueResponse(new MockResponse().setResponseCode(code).setBody(body));
    }

    /** The next request that is not a sign-in. */
    private RecordedRequest request() throws InterruptedException {
        RecordedRequest request = server.takeRequest();
        // A leading token request is skipped, so at most one sign-in may come before each recorded
        // call.
        return request.getPath().equals("/oauth/token") ? server.takeRequest() : request;
    }

    @Test
    void listsItemsOfEachStatusPagedByThePageable() throws Exception {
        // Three answers, for all, installed and outstanding. The first holds three items.
        // Pageable.create(1, 2) takes the second page of size 2, so the page holds only the third
        // item, a, while the total stays 3.
        answer(200, "{\"items\":[" + ITEM_A + "," + ITEM_B + "," + ITEM_A + "]}");
        answer(200, "{\"items\":[" + ITEM_B + "]}");
        answer(200, "{\"items\":[]}");

        Page<MarketItem> all = api.getItems(Pageable.create(1, 2));
        assertEquals(List.of("a"), all.getItems().stream().map(MarketItem::id).toList());
        assertEquals(3, all.getTotal());
        // The path holds the product key KEY and the token T1 from the sign-in, followed by the
        // status.
        assertEquals("/api/v1/store/list/KEY/T1/all", request().getPath());
        assertEquals("b", api.getInstalledItems().getItems().get(0).id());
        assertEquals("/api/v1/store/list/KEY/T1/installed", request().getPath());
        assertTrue(api.getOutstandingItems().getItems().isEmpty());
        assertEquals("/api/v1/store/list/KEY/T1/outstanding", request().getPath());
    }

    @Test
    void getsAnItemWithTheTokenAndAnswersEmptyForAMissingOne() throws Exception {
        answer(200, ITEM_A);
        // A 404 gives an empty Optional. A 500 throws, with the code and the body in the message.
        answer(404, "");
        answer(500, "down");

        assertEquals("Orders", api.getItem("a", "1.0").get().name());
        RecordedRequest request = request();
        assertEquals("/api/v2/marketplace/items/a?version=1.0", request.getPath());
        assertEquals("Bearer T1", request.getHeader("Authorization"));
        assertFalse(api.getItem("z").isPresent());
        ApiServiceException failed = assertThrows(ApiServiceException.class, () -> api.getItem("a"));
        assertEquals("Marketplace answered 500: down", failed.getMessage());
    }

    @Test
    void searchesItemsRecommendationsAndTags() throws Exception {
        answer(200, "{\"items\":[" + ITEM_A + "],\"totalResults\":7}");
        answer(200, "{\"items\":[" + ITEM_B + "],\"totalResults\":1}");
        answer(200, "{\"items\":[\"orders\",\"billing\"],\"totalResults\":2}");

        Page<MarketItem> found = api.searchItems(Query.builder().term("ord").itemType(MarketItem.Type.SCRIPT)
                .visibility(Query.Visibility.PUBLIC).build(), Pageable.create(2, 5));
        assertEquals(7, found.getTotal());
        assertEquals("/api/v2/marketplace/items/martini/list?search=ord&type=script&publishType=public&page=2&limit=5",
                request().getPath());
        // A null term and visibility ALL add no parameters. Each installed id becomes its own
        // installed parameter.
        Page<MarketItem> recommended = api.searchRecommendedAsync(null, Query.Visibility.ALL,
                new String[] {"a", "c"}, Pageable.create(0, 10)).get();
        assertEquals("b", recommended.getItems().get(0).id());
        assertEquals("/api/v2/marketplace/items/martini/recommended?installed=a&installed=c&page=0&limit=10",
                request().getPath());
        // With no pageable, the tag search uses page 0 and limit 25, and the items are plain
        // strings.
        assertEquals(List.of("orders", "billing"), api.searchItemTags("or").getItems());
        assertEquals("/api/v2/marketplace/items/tags?search=or&page=0&limit=25", request().getPath());
    }

    @Test
    void subscribesAndAnswersWhetherAVersionCanBeUploaded() throws Exception {
        // The answers are consumed in order: the subscribe call first, then one for each canUpload
        // call. For item a, the 200 for version 1.0 refuses that version and the 404 for 3.0
        // allows it. By type and name, a search hit that lists 0.9 as available refuses 0.9 but
        // allows 3.0.
        answer(200, "");
        answer(200, ITEM_A);
        answer(404, "");
        answer(200, "{\"items\":[" + ITEM_A + "],\"totalResults\":1}");
        answer(200, "{\"items\":[" + ITEM_A + "],\"totalResults\":1}");

        assertTrue(api.subscribeToItemAsync("a").get());
        assertEquals("PUT", request().getMethod());
        assertFalse(api.canUpload("a", "1.0"));
        assertTrue(api.canUpload("a", "3.0"));
        assertFalse(api.canUpload(MarketItem.Type.MARTINI_PACKAGE, "Orders", "0.9"));
        assertTrue(api.canUpload(MarketItem.Type.MARTINI_PACKAGE, "Orders", "3.0"));
    }

    @Test
    void uploadsAnItemWithItsJsonBesideItsContent() throws Exception {
        answer(200, ITEM_A);
        answer(200, ITEM_A);
        MarketItem item = MarketItem.builder().id("a").version("1.0").name("Orders").description("d").build();

        // The text upload posts a URL-encoded form with the content first and the item JSON
        // second, so a quote becomes %27 and a space becomes %20.
        assertEquals(item.id(), api.uploadItem(item, "print 'hi'").get().id());
        RecordedRequest text = request();
        assertEquals("/api/v1/store/add/KEY/T1/a/1.0", text.getPath());
        String form = text.getBody().readUtf8();
        assertTrue(form.startsWith("content=print%20%27hi%27&json=") && form.contains("%22id%22%3A%22a%22"));

        // The stream upload sends multipart data that holds the given file name, the raw bytes and
        // the item JSON without encoding.
        api.uploadItem(item, new ByteArrayInputStream("zip".getBytes(StandardCharsets.UTF_8)), "orders.zip").get();
        RecordedRequest file = request();
        assertEquals("/api/v1/store/addFile/KEY/T1/a/1.0", file.getPath());
        String multipart = file.getBody().readUtf8();
        assertTrue(multipart.contains("filename=\"orders.zip\"") && multipart.contains("zip")
                && multipart.contains("\"id\":\"a\""));
    }

    @Test
    void anUploadOfAMissingFileFailsAtOnceAndTheNextCallIsAnswered() {
        answer(200, ITEM_A);
        MarketItem item = MarketItem.builder().id("a").version("1.0").name("Orders").description("d").build();

        // The missing file fails before any request is sent, so the one queued answer still serves
        // the getItem that follows.
        assertThrows(UncheckedIOException.class, () -> api.uploadItem(item, new File("missing.zip")));
        assertEquals("Orders", api.getItem("a").get().name());
    }

    @Test
    void downloadsThroughTheProcessorOfTheItemsType() throws Exception {
        answer(200, "print 'hi'");
        answer(200, "raw");
        answer(403, "no");
        MarketItem script = MarketItem.builder().id("s").version("1").name("S").description("d")
                .type(MarketItem.Type.SCRIPT).build();
        MarketItem page = script.toBuilder().type(MarketItem.Type.PAGE).build();

        // The script goes through its processor, which adds the prefix. The page type has no
        // processor and comes back as raw bytes. A 403 shows up as an ApiServiceException wrapped
        // in the future's ExecutionException.
        assertEquals("# print 'hi'", api.<String>downloadItem(script, Map.of("prefix", "# ")).get());
        assertEquals("/api/v2/marketplace/items/s/download?version=1", request().getPath());
        assertArrayEquals("raw".getBytes(StandardCharsets.UTF_8), api.<byte[]>downloadItem(page).get());
        ExecutionException refused = assertThrows(ExecutionException.class, () -> api.downloadItem(page).get());
        assertInstanceOf(ApiServiceException.class, refused.getCause());
    }

    @Test
    void theDecoratorWrapsTheApiTheFactoryHandsOut() {
        // The decorator applies to an API obtained after it is set, here through a refresh token.
        // The api created in setUp stays undecorated.
        provider.setDecorator(DelegatingMarketApi::new);
        assertInstanceOf(DelegatingMarketApi.class, provider.get("refresh-1").marketApi());
        assertInstanceOf(DefaultMarketApi.class, api);
    }
}
