/*
 * Differs from BG_TURL only in class, which equals compares, so same-text values of the two never
 * match.
 */
package com.ralletor.bg.core.server.bgtypes;

/**
 * The owner of a BG_TFileInfo, kept as the user's name.
 */
public final class BG_TUserInfo extends BG_TStringValue {
    public BG_TUserInfo() {
        this(null);
    }

    public BG_TUserInfo(final String name) {
        super(name);
    }
}
