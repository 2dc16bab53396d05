package com.ralrotro.service.layout.jlayout;

/**
 * Reads the options of the layout service; the same reader as {@link LayoutOptionReader}.
 */
public class JLayoutInputReader extends LayoutOptionReader {
}
