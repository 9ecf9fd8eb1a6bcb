/*
 * Combines several ToroProperties into one view: lookups follow CompositeConfiguration's member
 * order, while every change to values or comments is sent to the in-memory configuration, called
 * the mutator here. write merges all members into one properties text, with nodeCombiner choosing
 * between values for the same key, comments taken from the first member that has one, and headers
 * and footers concatenated. read goes the other way: it parses text, stores in the mutator only
 * the values and comments that differ from what the other members already give, then clears keys
 * the text lacks.
 */
package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.configuration2.CombinedConfiguration;
import org.apache.commons.configuration2.CompositeConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ConfigurationUtils;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.event.BaseEventSource;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.tree.NodeCombiner;
import org.apache.commons.configuration2.tree.OverrideCombiner;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ToroPropertiesChain extends CompositeConfiguration implements ToroProperties {
    private static final Logger logger = LoggerFactory.getLogger(ToroPropertiesChain.class);

    /**
     * Decides which member's value is kept when members share a key during write; defaults to
     * OverrideCombiner, where the member added first wins.
     */
    private NodeCombiner nodeCombiner;

    ToroPropertiesChain() {
        // Starts with a NoOpToroProperties as the in-memory configuration that receives writes.
        super(new NoOpToroProperties());

        setConversionHandler(new ToroConversionHandler());
        setThrowExceptionOnMissing(false);
        setListDelimiterHandler(new DefaultListDelimiterHandler(','));

        nodeCombiner = new OverrideCombiner();
    }

    public void setNodeCombiner(NodeCombiner nodeCombiner) {
        this.nodeCombiner = nodeCombiner;
    }

    @Override
    public ToroProperties getInMemoryConfiguration() {
        return (ToroProperties) super.getInMemoryConfiguration();
    }

    @Override
    public void setComment(String key, String comment) {
        getInMemoryConfiguration().setComment(key, comment);
    }

    @Override
    public Optional<String> getComment(String key) {
        // Members are searched in chain order and the first comment present wins.
        for (ToroProperties toroProperties : getToroProperties(true)) {
            Optional<String> comment = toroProperties.getComment(key);
            if (comment.isPresent()) {
                return comment;
            }
        }

        return Optional.empty();
    }

    @Override
    public void read(Reader reader) {
        // A fresh FileBasedToroProperties parses the text, so the single-line and comma list rules
        // match the written form.
        FileBasedToroProperties propertiesConfiguration = new FileBasedToroProperties();

        ToroProperties mutator = getInMemoryConfiguration();
        List<ToroProperties> nonMutatorsList = getToroProperties(false);
        // The other members are wrapped in their own chain, so one containsKey, getProperty or
        // getComment call answers for all of them together.
        ToroProperties nonMutators = ToroPropertiesBuilders.chain().next(nonMutatorsList).build();

        propertiesConfiguration.read(reader);

        ToroProperties mutatorDelegate = getDelegate(mutator);

        if (mutatorDelegate instanceof PropertiesConfiguration) {
            PropertiesConfigurationLayout mutatorLayout
                    = ((PropertiesConfiguration) mutatorDelegate).getLayout();

            String header = propertiesConfiguration.getHeader();
            // The parsed header goes to the mutator only if neither another member nor the mutator
            // already carries it, compared after trimming, so a header a base member has is not
            // duplicated in the mutator.
            if (nonMutatorsList.stream().noneMatch(nonMutator -> hasHeader(nonMutator, header))
                    && !hasHeader(mutator, header)) {
                mutatorLayout.setHeaderComment(header);
            }

            String footer = propertiesConfiguration.getFooter();
            if (nonMutatorsList.stream().noneMatch(nonMutator -> hasFooter(nonMutator, footer))
                    && !hasFooter(mutator, footer)) {
                mutatorLayout.setFooterComment(footer);
            }
        }

        propertiesConfiguration.getKeys().forEachRemaining(key -> {
            Object propertyValue = propertiesConfiguration.getProperty(key);

            // Keeps the mutator minimal: a key it already holds is overwritten, a key no other
            // member has is added, and a key others have is added only when the value differs. For
            // example, a base member with port=80 and text with port=80 stores nothing, while text
            // with port=81 stores port=81 in the mutator.
            if (mutator.containsKey(key)) {
                // Goes through the chain's public setProperty, which ends in setPropertyInternal
                // and so also lands in the mutator.
                this.setProperty(key, propertyValue);
            } else if (!nonMutators.containsKey(key)) {
                this.setProperty(key, propertyValue, true);
            } else if (!Objects.equals(propertyValue, nonMutators.getProperty(key))) {
                this.setProperty(key, propertyValue, true);
            }

            String propertyComment = propertiesConfiguration
                    .getLayout()
                    .getCanonicalComment(key, false);

            // Leading comment lines starting with "###" are dropped one line at a time; the
            // canonical comment has lost one '#', so they start with "##" here. For example
            // "### x\n# keep" becomes "keep". A comment made only of such lines becomes null.
            while (propertyComment != null && propertyComment.startsWith("##")) {
                if (propertyComment.contains("\n")) {
                    propertyComment = trimUntil(propertyComment, "\n");
                } else {
                    propertyComment = null;
                }
            }

            // If the mutator already has a comment it is replaced quietly, with detail events off,
            // even by null; otherwise the parsed comment is stored only when no other member has
            // one and the text has one, or when it differs from the other members' comment.
            if (mutator.getComment(key).isPresent()) {
                setComment(key, propertyComment, false);
            } else {
                Optional<String> commentFromNonMutators = nonMutators.getComment(key);
                if (!commentFromNonMutators.isPresent() && propertyComment != null) {
                    this.setComment(key, propertyComment, true);
                } else if (commentFromNonMutators.isPresent()
                        && !Objects.equals(propertyComment, commentFromNonMutators.get())) {
                    this.setComment(key, propertyComment, true);
                }
            }
        });

        // Keys shown by the chain but absent from the text are cleared; clearing reaches only the
        // mutator (see clearPropertyDirect), so a key supplied by another member stays visible.
        getKeys().forEachRemaining(key -> {
            if (!propertiesConfiguration.containsKey(key)) {
                this.clearProperty(key);
            }
        });
    }

    @Override
    public void write(Writer writer) {
        List<ToroProperties> allToroProperties = getToroProperties(true);

        // An empty member list writes nothing, not even a header.
        if (allToroProperties.size() <= 0) {
            return;
        }

        // Members are added in chain order, so with OverrideCombiner the earliest member's value
        // wins for a shared key.
        CombinedConfiguration combiner = new CombinedConfiguration(nodeCombiner);

        PropertiesConfiguration combinedProperties = new PropertiesConfiguration();
        combinedProperties.setListDelimiterHandler(getListDelimiterHandler());

        PropertiesConfigurationLayout layout = combinedProperties.getLayout();
        layout.setForceSingleLine(true);
        
        StringBuilder header = new StringBuilder();
        StringBuilder footer = new StringBuilder();

        for (ToroProperties toroProperties : allToroProperties) {
            combiner.addConfiguration(toroProperties);

            // Transfer comments to the combined properties
            toroProperties.getKeys().forEachRemaining(key -> {
                // Only the first member that supplies a comment for a key sets it, matching the
                // value precedence.
                if (layout.getCanonicalComment(key, false) == null) {
                    toroProperties.getComment(key).ifPresent(comment -> layout.setComment(key, comment));
                }
            });

            ToroProperties delegate = getDelegate(toroProperties);

            if (delegate instanceof PropertiesConfiguration) {
                PropertiesConfigurationLayout delegateLayout
                        = ((PropertiesConfiguration) delegate).getLayout();

                // Headers and footers of all members are appended in order with no separator, so
                // headers "# a\n" and "# b\n" give "# a\n# b\n".
                if (StringUtils.isNotBlank(delegateLayout.getHeaderComment())) {
                    header.append(delegateLayout.getHeaderComment());
                }

                if (StringUtils.isNotBlank(delegateLayout.getFooterComment())) {
                    footer.append(delegateLayout.getFooterComment());
                }
            }
        }

        // Values are copied into the plain PropertiesConfiguration whose layout already holds the
        // collected comments; header and footer are set next, and the layout's save writes them
        // all together.
        ConfigurationUtils.copy(combiner, combinedProperties);

        if (header.length() > 0) {
            combinedProperties.setHeader(header.toString());
        }

        if (footer.length() > 0) {
            combinedProperties.setFooter(footer.toString());
        }

        try {
            combinedProperties.getLayout().save(combinedProperties, writer);
        } catch (ConfigurationException e) {
            throw new PropertiesException("Failed to write properties", e);
        }
    }

    @Override
    public void reload() {
        // Each member reloads on its own; a failure is logged and the remaining members still
        // reload.
        for (ToroProperties properties : getToroProperties(true)) {
            try {
                properties.reload();
            } catch (Exception e) {
                logger.warn("Failed to reload a properties object from the chain", e);
            }
        }
    }

    /**
     * With includeMutator false the member at index 0 is left out; members that are not
     * ToroProperties are skipped silently, so the list can be shorter than
     * getNumberOfConfigurations().
     */
    private List<ToroProperties> getToroProperties(boolean includeMutator) {
        int configurations = getNumberOfConfigurations();

        List<ToroProperties> properties = new ArrayList<>(configurations);

        for (int i = 0; i < configurations; i++) {
            if (i == 0 && !includeMutator) {
                continue;
            }

            Configuration configuration = getConfiguration(i);
            if (configuration instanceof ToroProperties) {
                properties.add((ToroProperties) configuration);
            }
        }

        return properties;
    }

    @Override
    public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        getToroProperties(true).forEach(p -> p.addEventListener(eventType, listener));
    }

    @Override
    public <T extends Event> boolean removeEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        // Every member is asked even after one returns false; the result is true only if all of
        // them removed the listener, and true for an empty list.
        boolean removedAll = true;

        for (ToroProperties properties : getToroProperties(true)) {
            if (!properties.removeEventListener(eventType, listener)) {
                removedAll = false;
            }
        }

        return removedAll;
    }

    @Override
    protected void clearPropertyDirect(String key) {
        // Clears reach only the mutator; other members keep their entries.
        ToroProperties mutator = getInMemoryConfiguration();
        mutator.clearProperty(key);
    }

    @Override
    protected void setPropertyInternal(String key, Object value) {
        // Sets also reach only the mutator.
        ToroProperties mutator = getInMemoryConfiguration();
        mutator.setProperty(key, value);
    }

    private void setProperty(String key, Object value, boolean detailedEvents) {
        ToroProperties mutator = getInMemoryConfiguration();

        if (!detailedEvents) {
            // With detailedEvents false, detail events on the mutator's underlying event source
            // are off for the call and switched on again in finally, even if setProperty throws;
            // they are turned on afterwards whatever their earlier state was.
            returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(false));

            try {
                mutator.setProperty(key, value);
            } finally {
                returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(true));
            }
        } else {
            mutator.setProperty(key, value);
        }
    }

    private void setComment(String key, String comment, boolean detailedEvents) {
        ToroProperties mutator = getInMemoryConfiguration();

        if (!detailedEvents) {
            // Same on/off handling of detail events as the private setProperty, applied to
            // comments.
            returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(false));

            try {
                mutator.setComment(key, comment);
            } finally {
                returnIfBaseEventSource(mutator).ifPresent(p -> p.setDetailEvents(true));
            }
        } else {
            mutator.setComment(key, comment);
        }
    }

    private Optional<BaseEventSource> returnIfBaseEventSource(ToroProperties properties) {
        // Unwraps one wrapper level first so the event source behind a delegating wrapper is
        // found.
        properties = getDelegate(properties);

        if (properties instanceof BaseEventSource) {
            return Optional.of((BaseEventSource) properties);
        }

        return Optional.empty();
    }

    ToroProperties getDelegate(ToroProperties properties) {
        // Unwraps only one level; a supplier-based wrapper is asked for its current delegate on
        // every call.
        if (properties instanceof DelegatingToroProperties) {
            return ((DelegatingToroProperties) properties).getDelegate();
        }

        if (properties instanceof SupplierBasedDelegatingToroProperties) {
            return ((SupplierBasedDelegatingToroProperties) properties).getDelegate().get();
        }

        return properties;
    }

    private boolean hasHeader(ToroProperties properties, String header) {
        ToroProperties delegate = getDelegate(properties);
        if (delegate instanceof PropertiesConfiguration) {
            PropertiesConfigurationLayout layout
                    = ((PropertiesConfiguration) delegate).getLayout();

            String actualHeader = layout.getHeaderComment();
            // Both absent counts as a match; otherwise both sides are trimmed before comparing, so
            // " # x\n" matches "# x". A null expected header against a present one, or a member
            // that is not a PropertiesConfiguration, gives false.
            if (header == null && actualHeader == null) {
                return true;
            }

            if (actualHeader != null) {
                actualHeader = actualHeader.trim();
            }
            if (header != null) {
                header = header.trim();
                return header.equals(actualHeader);
            }
        }

        return false;
    }

    private boolean hasFooter(ToroProperties properties, String footer) {
        ToroProperties delegate = getDelegate(properties);
        if (delegate instanceof PropertiesConfiguration) {
            PropertiesConfigurationLayout layout
                    = ((PropertiesConfiguration) delegate).getLayout();

            String actualFooter = layout.getFooterComment();
            // Same rules as hasHeader, applied to the footer.
            if (footer == null && actualFooter == null) {
                return true;
            }

            if (actualFooter != null) {
                actualFooter = actualFooter.trim();
            }
            if (footer != null) {
                footer = footer.trim();
                return footer.equals(actualFooter);
            }
        }

        return false;
    }

    private String trimUntil(String str, String until) {
        // Keeps the text after the first occurrence of the separator, skipping one character, so
        // it fits one-character separators: "## a\n# b" with "\n" gives "# b". Without the
        // separator indexOf is -1 and the whole string comes back.
        return str.substring(str.indexOf(until) + 1);
    }
}
