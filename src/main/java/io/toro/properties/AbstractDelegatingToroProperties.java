/*
 * Implements every ToroProperties method by calling delegate() and forwarding the same arguments,
 * returning whatever the delegate returns. delegate() is called anew for each forwarded call and
 * its result is never stored. A subclass may change the target between calls, but each call
 * reaches only the instance returned at that moment. Values, defaults, conversions and exceptions
 * all come from the delegate; this class adds no checks of its own.
 */
package io.toro.properties;

import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.ConfigurationDecoder;
import org.apache.commons.configuration2.ImmutableConfiguration;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;
import org.apache.commons.configuration2.interpol.ConfigurationInterpolator;
import org.apache.commons.configuration2.interpol.Lookup;
import org.apache.commons.configuration2.sync.LockMode;
import org.apache.commons.configuration2.sync.Synchronizer;

/**
 * Forwards every call to the properties {@link #delegate()} gives; subclasses override only what
 * they change, as ReadOnlyToroProperties does with the writes.
 */
abstract class AbstractDelegatingToroProperties implements ToroProperties {

    /**
     * Must return a non-null ToroProperties on every call, or each forwarding method fails with
     * NullPointerException.
     */
    abstract ToroProperties delegate();

    /**
     * The comment is set on whichever instance delegate() returns now; a later getComment finds it
     * only if delegate() returns that same instance then.
     */
    @Override
    public void setComment(String key, String comment) {
        delegate().setComment(key, comment);
    }

    @Override
    public Optional<String> getComment(String key) {
        return delegate().getComment(key);
    }

    /**
     * Reading and reloading change the delegate's contents; nothing is cached here that they would
     * have to refresh.
     */
    @Override
    public void read(Reader reader) {
        delegate().read(reader);
    }

    @Override
    public void write(Writer writer) {
        delegate().write(writer);
    }

    @Override
    public void reload() {
        delegate().reload();
    }

    /**
     * Listeners are registered on the delegate itself, so they see its events; removal works only
     * against the same delegate the listener was added to.
     */
    @Override
    public <T extends Event> void addEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        delegate().addEventListener(eventType, listener);
    }

    @Override
    public <T extends Event> boolean removeEventListener(EventType<T> eventType, EventListener<? super T> listener) {
        return delegate().removeEventListener(eventType, listener);
    }

    @Override
    public boolean containsKey(String key) {
        return delegate().containsKey(key);
    }

    @Override
    public <T> T get(Class<T> cls, String key) {
        return delegate().get(cls, key);
    }

    /**
     * The default is passed through unchanged, so the delegate decides when it applies.
     */
    @Override
    public <T> T get(Class<T> cls, String key, T defaultValue) {
        return delegate().get(cls, key, defaultValue);
    }

    @Override
    public Object getArray(Class<?> cls, String key) {
        return delegate().getArray(cls, key);
    }

    @Override
    public Object getArray(Class<?> cls, String key, Object defaultValue) {
        return delegate().getArray(cls, key, defaultValue);
    }

    @Override
    public BigDecimal getBigDecimal(String key) {
        return delegate().getBigDecimal(key);
    }

    @Override
    public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
        return delegate().getBigDecimal(key, defaultValue);
    }

    @Override
    public BigInteger getBigInteger(String key) {
        return delegate().getBigInteger(key);
    }

    @Override
    public BigInteger getBigInteger(String key, BigInteger defaultValue) {
        return delegate().getBigInteger(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return delegate().getBoolean(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return delegate().getBoolean(key, defaultValue);
    }

    /**
     * The boxed overload is picked when the default is a Boolean object, as in getBoolean("k",
     * Boolean.TRUE), and it lets a null default pass through; a boolean literal picks the
     * primitive overload above. The Byte, Double, Float, Long and Short pairs work the same way.
     */
    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return delegate().getBoolean(key, defaultValue);
    }

    @Override
    public byte getByte(String key) {
        return delegate().getByte(key);
    }

    @Override
    public byte getByte(String key, byte defaultValue) {
        return delegate().getByte(key, defaultValue);
    }

    @Override
    public Byte getByte(String key, Byte defaultValue) {
        return delegate().getByte(key, defaultValue);
    }

    @Override
    public <T> Collection<T> getCollection(Class<T> cls, String key, Collection<T> defaultValue) {
        return delegate().getCollection(cls, key, defaultValue);
    }

    /**
     * Passes the caller's target collection to the delegate, which fills that collection rather
     * than a new one.
     */
    @Override
    public <T> Collection<T> getCollection(Class<T> cls, String key, Collection<T> target, Collection<T> defaultValue) {
        return delegate().getCollection(cls, key, target, defaultValue);
    }

    @Override
    public double getDouble(String key) {
        return delegate().getDouble(key);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        return delegate().getDouble(key, defaultValue);
    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        return delegate().getDouble(key, defaultValue);
    }

    @Override
    public String getEncodedString(String key) {
        return delegate().getEncodedString(key);
    }

    /**
     * The decoder is handed to the delegate; the one-argument overload leaves the choice of
     * decoder to the delegate.
     */
    @Override
    public String getEncodedString(String key, ConfigurationDecoder decoder) {
        return delegate().getEncodedString(key, decoder);
    }

    @Override
    public float getFloat(String key) {
        return delegate().getFloat(key);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return delegate().getFloat(key, defaultValue);
    }

    @Override
    public Float getFloat(String key, Float defaultValue) {
        return delegate().getFloat(key, defaultValue);
    }

    @Override
    public int getInt(String key) {
        return delegate().getInt(key);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return delegate().getInt(key, defaultValue);
    }

    /**
     * Takes and returns a boxed Integer, so unlike getInt a null default can come back.
     */
    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        return delegate().getInteger(key, defaultValue);
    }

    /**
     * The iterator comes straight from the delegate, so iterating it while keys change follows the
     * delegate's own rules.
     */
    @Override
    public Iterator<String> getKeys() {
        return delegate().getKeys();
    }

    /**
     * Forwards the prefix; which keys match it is decided by the delegate.
     */
    @Override
    public Iterator<String> getKeys(String key) {
        return delegate().getKeys(key);
    }

    @Override
    public <T> List<T> getList(Class<T> cls, String key) {
        return delegate().getList(cls, key);
    }

    @Override
    public <T> List<T> getList(Class<T> cls, String key, List<T> defaultValue) {
        return delegate().getList(cls, key, defaultValue);
    }

    @Override
    public List<Object> getList(String key) {
        return delegate().getList(key);
    }

    /**
     * The List<?> default accepts a list of any element type; the result is still typed
     * List<Object>.
     */
    @Override
    public List<Object> getList(String key, List<?> defaultValue) {
        return delegate().getList(key, defaultValue);
    }

    @Override
    public long getLong(String key) {
        return delegate().getLong(key);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return delegate().getLong(key, defaultValue);
    }

    @Override
    public Long getLong(String key, Long defaultValue) {
        return delegate().getLong(key, defaultValue);
    }

    @Override
    public Properties getProperties(String key) {
        return delegate().getProperties(key);
    }

    @Override
    public Object getProperty(String key) {
        return delegate().getProperty(key);
    }

    @Override
    public short getShort(String key) {
        return delegate().getShort(key);
    }

    @Override
    public short getShort(String key, short defaultValue) {
        return delegate().getShort(key, defaultValue);
    }

    @Override
    public Short getShort(String key, Short defaultValue) {
        return delegate().getShort(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        return delegate().getString(key);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return delegate().getString(key, defaultValue);
    }

    @Override
    public String[] getStringArray(String key) {
        return delegate().getStringArray(key);
    }

    /**
     * immutableSubset and subset both return the delegate's own views, so writes through the
     * Configuration from subset(key) go straight to the delegate and bypass any override in a
     * subclass.
     */
    @Override
    public ImmutableConfiguration immutableSubset(String key) {
        return delegate().immutableSubset(key);
    }

    @Override
    public boolean isEmpty() {
        return delegate().isEmpty();
    }

    @Override
    public int size() {
        return delegate().size();
    }

    /**
     * Each write forwards on its own and none routes through another method here, so a subclass
     * that must block writes has to override every writing method, including clear, clearProperty,
     * setComment and read.
     */
    @Override
    public void addProperty(String key, Object value) {
        delegate().addProperty(key, value);
    }

    @Override
    public void clear() {
        delegate().clear();
    }

    @Override
    public void clearProperty(String key) {
        delegate().clearProperty(key);
    }

    @Override
    public ConfigurationInterpolator getInterpolator() {
        return delegate().getInterpolator();
    }

    /**
     * Changing the interpolator acts on the delegate, so it changes how every reader of that
     * delegate resolves variables.
     */
    @Override
    public void installInterpolator(Map<String, ? extends Lookup> prefixLookups, Collection<? extends Lookup> defaultLookups) {
        delegate().installInterpolator(prefixLookups, defaultLookups);
    }

    @Override
    public void setInterpolator(ConfigurationInterpolator interpolator) {
        delegate().setInterpolator(interpolator);
    }

    @Override
    public void setProperty(String key, Object value) {
        delegate().setProperty(key, value);
    }

    @Override
    public Configuration subset(String key) {
        return delegate().subset(key);
    }

    @Override
    public Synchronizer getSynchronizer() {
        return delegate().getSynchronizer();
    }

    /**
     * lock and unlock each call delegate() separately, so they pair up only when it returns the
     * same instance for both; getSynchronizer and setSynchronizer likewise reach whichever
     * instance is current.
     */
    @Override
    public void lock(LockMode mode) {
        delegate().lock(mode);
    }

    @Override
    public void setSynchronizer(Synchronizer synchronizer) {
        delegate().setSynchronizer(synchronizer);
    }

    @Override
    public void unlock(LockMode mode) {
        delegate().unlock(mode);
    }
}
