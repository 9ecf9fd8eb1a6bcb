package io.toro.properties;

import org.apache.commons.configuration2.convert.DefaultConversionHandler;

/**
 * The conversion handler every ToroProperties shares, so that typed getters convert alike in each
 * layer of a chain.
 */
class ToroConversionHandler extends DefaultConversionHandler {
}
