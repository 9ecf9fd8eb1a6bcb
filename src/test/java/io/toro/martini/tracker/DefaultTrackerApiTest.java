/*
 * Drives DefaultTrackerApi against a MockWebServer through Retrofit and Jackson. Each test queues
 * canned responses in the order its calls will use them, then checks each recorded request's path,
 * method and body. The error mapper given at setup turns a 404 into ResourceNotFoundException and
 * any other failure into ApiServiceException with the status in its message. The tests expect the
 * API to answer failed reads and deletes with an empty page, an empty Optional or false, but to
 * throw for saves and resubmits. A document found by search is expected to load its full content
 * lazily, with exactly one extra request.
 */
package io.toro.martini.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.martini.ApiServiceException;
import io.toro.martini.ResourceNotFoundException;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Month;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

class DefaultTrackerApiTest {

    /**
     * A full document response with two states, one log entry and one property, with dates as
     * numbers; state s1 gives the content and resubmit paths checked in the fourth test.
     */
    private static final String DOCUMENT = "{\"internalId\":\"d1\",\"externalId\":\"po-7\",\"documentType\":"
            + "{\"id\":\"t1\",\"name\":\"Order\"},\"sender\":\"acme\",\"receiver\":\"globex\",\"date\":0,"
            + "\"states\":[{\"id\":\"s1\",\"name\":\"received\",\"date\":0},{\"id\":\"s2\",\"name\":\"done\",\"date\":1}],"
            + "\"logs\":[{\"date\":0,\"level\":\"INFO\",\"message\":\"parsed\"}],\"properties\":{\"total\":\"10\"}}";

    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * server and queued responses never carry over.
     */
    private final MockWebServer server = new MockWebServer();
    private TrackerApi api;

    @BeforeEach
    void setUp() throws Exception {
        server.start();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        // A null response gives the message "status null" while the cause is kept.
        api = new DefaultTrackerApi(retrofit, (response, error) -> response != null && response.code() == 404
                ? new ResourceNotFoundException("not found")
                : new ApiServiceException("status " + (response == null ? null : response.code()), error));
    }

    @AfterEach
    void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * MockWebServer serves queued responses first in, first out, so the order of answer calls must
     * match the order of API calls.
     */
    private void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    @Test
    void listsGetsSavesAndDeletesDocumentTypes() throws Exception {
        // Page 1 of size 5 with 6 results in total: getTotal must report 6 even though only one
        // item comes back.
        answer(200, "{\"items\":[{\"id\":\"t1\",\"name\":\"Order\"}],\"page\":1,\"size\":5,\"totalResults\":6}");
        answer(200, "{\"id\":\"t1\",\"name\":\"Order\"}");
        answer(200, "{\"id\":\"t2\",\"name\":\"Invoice\"}");
        answer(200, "");

        Page<Document.Type> types = api.getDocumentTypes(DocumentTypeSearchParam.create("Ord"), Pageable.create(1, 5));
        assertEquals(List.of(new Document.Type("t1", "Order")), types.getItems());
        assertEquals(6, types.getTotal());
        assertEquals(1, types.getPageable().getPageNumber());
        // The search name and the pageable become the query parameters name, page and size, in
        // that order.
        assertEquals("/esbapi/tracker/documentTypes?name=Ord&page=1&size=5", server.takeRequest().getPath());
        assertEquals("Order", api.getDocumentType("t1").get().name());
        assertEquals("/esbapi/tracker/documentTypes/t1", server.takeRequest().getPath());
        assertEquals("t2", api.saveDocumentType(new Document.Type(null, "Invoice")).id());
        RecordedRequest save = server.takeRequest();
        assertEquals("POST", save.getMethod());
        // Jackson writes null fields by default, so the saved body keeps "id":null.
        assertEquals("{\"id\":null,\"name\":\"Invoice\"}", save.getBody().readUtf8());
        assertTrue(api.deleteDocumentType("t2"));
        assertEquals("DELETE", server.takeRequest().getMethod());
    }

    @Test
    void failuresAnswerEmptyFalseOrTheParsersException() {
        // Six answers for six calls, in order: list (500), getDocument (404), delete (404), save
        // (500), resubmit (500) and hasGeoIp (500).
        answer(500, "");
        answer(404, "");
        answer(404, "");
        answer(500, "");
        answer(500, "");
        answer(500, "");

        // A failed listing is expected to give an empty page rather than throw.
        assertTrue(api.getDocumentTypes(DocumentTypeSearchParam.create(null), Pageable.create(0, 5)).getItems().isEmpty());
        assertFalse(api.getDocument("missing").isPresent());
        assertFalse(api.deleteDocumentType("missing"));
        ApiServiceException save = assertThrows(ApiServiceException.class,
                () -> api.saveDocumentType(new Document.Type(null, "x")));
        assertEquals("status 500", save.getMessage());
        Document document = Document.builder().internalId("d1").documentType(new Document.Type("t1", "Order"))
                .date(new java.util.Date(0)).build();
        assertEquals("status 500", assertThrows(ApiServiceException.class,
                () -> api.resubmitDocument(document, new Document.State("s1", "received", null))).getMessage());
        // A 500 on the GeoIP check answers false rather than throwing.
        assertFalse(api.hasGeoIp());
    }

    @Test
    void searchesWithEveryFilterAndFetchesTheWholeDocumentOnceOnFirstUse() throws Exception {
        // The search answer holds only a summary of d1 (id, type and date). The second queued
        // answer is the full DOCUMENT, which should be fetched once logs, properties or states are
        // read.
        answer(200, "{\"documents\":{\"items\":[{\"internalId\":\"d1\",\"documentType\":{\"id\":\"t1\",\"name\":\"Order\"},"
                + "\"date\":0}],\"page\":0,\"size\":10,\"totalResults\":1},\"facets\":{\"sender\":{\"acme\":1}}}");
        answer(200, DOCUMENT);

        DocumentSearchResult result = api.getDocuments(SearchParam.builder().query("po").internalIds("d1")
                .externalIds("po-7").documentTypeIds("t1").stateNames("done").senderIds("acme").receiverIds("globex")
                .years(2024).days(5).months(Month.JANUARY, Month.MARCH).usernames("jane")
                .startDate(LocalDate.of(2024, 1, 1)).endDate(LocalDate.of(2024, 3, 31)).page(0).pageSize(10).build());

        // Each filter becomes its own query parameter in builder order. Repeated months repeat the
        // month parameter as three-letter English names, and dates go out in ISO form.
        assertEquals("/esbapi/tracker/documents?q=po&internalId=d1&externalId=po-7&documentTypeId=t1&stateName=done"
                + "&senderId=acme&receiverId=globex&year=2024&day=5&month=Jan&month=Mar&username=jane"
                + "&startDate=2024-01-01&endDate=2024-03-31&page=0&size=10", server.takeRequest().getPath());
        assertEquals(Map.of("sender", Map.of("acme", 1L)), result.facets());
        Document found = result.documents().items().get(0);
        assertEquals("d1", found.internalId());
        // Still one request, so reading internalId must not trigger the full fetch.
        assertEquals(1, server.getRequestCount());
        assertEquals("parsed", found.logs().get(0).message());
        assertEquals("10", found.properties().get("total"));
        assertEquals(2, found.states().size());
        // Reading logs, properties and states together costs exactly one more request, so the
        // fetched document is kept after the first lazy load.
        assertEquals(2, server.getRequestCount());
        assertEquals("/esbapi/tracker/documents/d1", server.takeRequest().getPath());
    }

    @Test
    void aStateOfAFetchedDocumentWritesTheContentTheServerSends() throws Exception {
        // Three answers: the document, the raw content of state s1, and the document that resubmit
        // returns.
        answer(200, DOCUMENT);
        answer(200, "<order/>");
        answer(200, DOCUMENT);

        Document document = api.getDocument("d1").get();
        Document.State received = document.states().iterator().next();
        assertEquals("received", received.name());
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        received.writeContent(content);

        assertEquals("<order/>", content.toString());
        // Consumes the recorded getDocument request so the next take is the content request.
        server.takeRequest();
        assertEquals("/esbapi/tracker/documents/d1/states/s1/content", server.takeRequest().getPath());
        assertEquals("d1", api.resubmitDocument(document, received).internalId());
        assertEquals("/esbapi/tracker/documents/d1/states/s1/resubmit", server.takeRequest().getPath());
    }

    @Test
    void answersAndInitializesGeoIp() throws Exception {
        // Three answers: the status check before, the initialize POST, and the status check after.
        answer(200, "{\"initialized\":false}");
        answer(200, "");
        answer(200, "{\"initialized\":true}");

        assertFalse(api.hasGeoIp());
        api.initializeGeoIp();
        assertTrue(api.hasGeoIp());
        // Skips the first status GET to reach the initialize POST.
        server.takeRequest();
        RecordedRequest initialize = server.takeRequest();
        assertEquals("POST", initialize.getMethod());
        assertEquals("/esbapi/tracker/geoip", initialize.getPath());
    }
}
