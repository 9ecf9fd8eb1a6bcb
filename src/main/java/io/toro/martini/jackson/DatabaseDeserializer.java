/*
 * Base Jackson deserializer for Database subtypes. It reads the whole input into a tree and fills
 * the name, autoStart and status fields on a builder from createBuilder. It then hands the builder
 * and the tree to the subclass, which reads the type-specific fields and builds the result.
 */
package io.toro.martini.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;

import io.toro.martini.database.Database;
import io.toro.martini.util.StringUtils;

import java.io.IOException;
import java.util.function.Consumer;

abstract class DatabaseDeserializer<B extends Database.Builder<B, D>, D extends Database> extends StdDeserializer<D> {

    DatabaseDeserializer(final Class<?> vc) {
        super(vc);
    }

    @Override
    public Object deserializeWithType(final JsonParser p, final DeserializationContext ctxt,
                                      final TypeDeserializer typeDeserializer) throws IOException {
        // No type information is read from the stream; the concrete type is fixed by the subclass.
        return deserialize(p, ctxt);
    }

    @Override
    public D deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
        final JsonNode node = p.getCodec().readTree(p);
        final B builder = createBuilder();
        setIfNotNull(node.get("name"), n -> builder.name(StringUtils.trimWhitespace(n.asText())));
        setIfNotNull(node.get("autoStart"), n -> builder.autoStart(n.asBoolean()));
        // The status text is trimmed and matched exactly against the enum constants, so an unknown
        // value makes valueOf throw IllegalArgumentException.
        setIfNotNull(node.get("status"), n -> builder.status(Database.Status.valueOf(StringUtils.trimWhitespace(n.asText()))));
        return deserialize(builder, node, p);
    }

    abstract D deserialize(final B builder, final JsonNode node, final JsonParser parser);

    abstract B createBuilder();

    void setIfNotNull(final JsonNode node, final Consumer<JsonNode> setter) {
        // A missing field (null) and an explicit JSON null both leave the builder's default
        // untouched.
        if (node == null || node.isNull()) {
            return;
        }
        setter.accept(node);
    }

    boolean isXml(final JsonParser parser) {
        // Lets subclasses detect XML input by the codec factory's format name, compared
        // case-insensitively.
        return "xml".equalsIgnoreCase(parser.getCodec().getFactory().getFormatName());
    }
}
