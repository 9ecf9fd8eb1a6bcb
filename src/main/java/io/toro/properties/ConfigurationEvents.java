package io.toro.properties;

import org.apache.commons.configuration2.event.ConfigurationEvent;
import org.apache.commons.configuration2.event.EventType;

/**
 * The configuration events of {@link ToroProperties} beside Commons Configuration's own.
 */
public final class ConfigurationEvents {

    /**
     * A key's comment was set; the event's value is the comment.
     */
    public static final EventType<ConfigurationEvent> SET_COMMENT = new EventType<>(ConfigurationEvent.ANY,
            "SET_COMMENT");

    /**
     * The contents were replaced by a read.
     */
    public static final EventType<ConfigurationEvent> READ = new EventType<>(ConfigurationEvent.ANY, "READ");

    private ConfigurationEvents() {
    }
}
