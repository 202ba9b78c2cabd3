/*
 * Keeps one string for BG_TURL and BG_TUserInfo. The binary body goes through WriteObject and
 * ReadObject, so it is a tagged string, or sType_TNull for null. The text form goes through the
 * human-readable streams on the caller's writer or tokenizer. Subclasses add only constructors.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Objects;

/**
 * A value that is one String, shared by BG_TURL and BG_TUserInfo. The binary body and the text
 * form are both the string alone; values of the same class with the same string are equal.
 */
abstract class BG_TStringValue implements BG_IPackable, BG_IHumanReadable {
    private String iValue;

    BG_TStringValue(final String value) {
        iValue = value;
    }

    public boolean equals(final Object obj) {
        // Comparing getClass keeps a BG_TURL and a BG_TUserInfo with the same text unequal; two
        // null strings are equal.
        return obj != null && obj.getClass() == getClass() && Objects.equals(iValue, ((BG_TStringValue) obj).iValue);
    }

    public int hashCode() {
        return Objects.hashCode(iValue);
    }

    public String toString() {
        return BG_THumanReadableOutputStream.AsString(this);
    }

    public final void BG_Pack(final BG_IOutputStream BGOut) throws IOException {
        BGOut.WriteObject(iValue);
    }

    public final void BG_UnPack(final BG_IInputStream BGIn) throws IOException {
        // A string code gives the text and sType_TNull gives null; any other value fails the cast.
        iValue = (String) BGIn.ReadObject();
    }

    public void BG_WriteTo(final PrintWriter writer) throws IOException {
        new BG_THumanReadableOutputStream(writer).WriteObject(iValue, false);
    }

    public void BG_ReadFrom(final StreamTokenizer tokenizer) throws IOException, BG_EHRSyntaxError {
        // A quoted token gives the text and NULL gives null.
        iValue = (String) new BG_THumanReadableInputStream(tokenizer).ReadObject();
    }
}
