package com.garbelix.aws.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the relocated AWS SDK utility of the same name (com.amazonaws.util
 * StringInputStream): an InputStream over the UTF-8 bytes of a string.
 */
public class StringInputStream extends ByteArrayInputStream {

    public StringInputStream(String text) {
        super(text.getBytes(StandardCharsets.UTF_8));
    }
}
