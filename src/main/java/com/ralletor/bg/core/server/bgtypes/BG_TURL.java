/*
 * The no-argument constructor, holding null, is what the readers create before filling in the
 * string.
 */
package com.ralletor.bg.core.server.bgtypes;

/**
 * The URL of a BG_TFileInfo, kept as its text.
 */
public final class BG_TURL extends BG_TStringValue {
    public BG_TURL() {
        this(null);
    }

    public BG_TURL(final String url) {
        super(url);
    }
}
