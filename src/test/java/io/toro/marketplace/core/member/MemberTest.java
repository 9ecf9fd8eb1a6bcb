/*
 * Checks how Member is read from JSON and what DelegatingMember returns. The first test reads a
 * member with only email and name, so id, enabled and organisations come from defaults. The second
 * reads a full member and checks that the wrapper returns the same values and organisation list.
 */
package io.toro.marketplace.core.member;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Test;

class MemberTest {

    @Test
    void readsFromJsonWithTheBuildersDefaults() throws Exception {
        Member member = new ObjectMapper().readValue("{\"email\":\"jane@example.com\",\"fullname\":\"Jane\"}",
                Member.class);

        assertEquals("jane@example.com", member.email());
        // The JSON has no memberId, so id holds the NO_ID marker.
        assertEquals(Member.NO_ID, member.id());
        assertTrue(member.enabled());
        assertTrue(member.organisations().isEmpty());
    }

    @Test
    void aDelegatingMemberAnswersTheWrappedMembersValuesAndOrganisations() throws Exception {
        // The key memberId is read into id(), and organisationCode is read into
        // organizationCode(), which is spelled differently.
        Member member = new ObjectMapper().readValue("{\"memberId\":7,\"email\":\"jane@example.com\","
                + "\"organisationCode\":\"acme\",\"organisations\":[{\"code\":\"acme\",\"name\":\"Acme\"},"
                + "{\"code\":\"globex\",\"name\":\"Globex\"}]}", Member.class);

        Member delegating = new DelegatingMember(member);

        // Copying into a List lets the comparison check order: the two organisations come back in
        // the order the JSON gives them.
        assertEquals(List.of(new Organisation("acme", "Acme"), new Organisation("globex", "Globex")),
                List.copyOf(delegating.organisations()));
        assertEquals(member.organisations(), delegating.organisations());
        assertEquals(7, delegating.id());
        assertEquals("jane@example.com", delegating.email());
        assertEquals("acme", delegating.organizationCode());
        // dateRegistered is absent from the JSON; the wrapper only has to return whatever the
        // member holds.
        assertEquals(member.dateRegistered(), delegating.dateRegistered());
    }
}
