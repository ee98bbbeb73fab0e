package org.tortador;

import javax.servlet.Filter;

/**
 * Base of the tortaDor filters; each subclass implements the Filter life cycle itself.
 */
public abstract class AbstractFilter implements Filter {
}
