/*
 * Describes one file or directory entry (its kind, URL, owner, size, three timestamps and a
 * file-type string) and moves it through two formats. BG_Pack and BG_UnPack write and read the
 * fields in one fixed order on the binary stream, so the two must change together. BG_WriteTo
 * emits a keyword form with an optional OWNER clause and an optional brace group holding size,
 * times and file type. BG_ReadFrom parses that form back and stops before the closing brace that
 * belongs to the enclosing value. toString reuses the human-readable writer.
 */
package com.ralletor.bg.core.server.bgtypes;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.Date;

public final class BG_TFileInfo implements Cloneable, Serializable, BG_IPackable, BG_IHumanReadable {
    private static final String sDirectoryKey = "DIR";
    private static final String sFileKey = "FILE";
    private static final String sOwnerKey = "OWNER";

    /**
     * Values for iType; BG_WriteTo writes any value other than sDirectory as FILE.
     */
    public static final byte sDirectory = 0;
    public static final byte sFile = 1;
    private byte iType;
    private BG_TURL iURL;
    private BG_TUserInfo iOwner;
    private double iSize;
    private Date iAccessTime;
    private Date iModificationTime;
    private Date iCreationTime;
    private String iFileType;

    public byte GetType() {
        return iType;
    }

    public BG_TURL GetURL() {
        return iURL;
    }

    public BG_TUserInfo GetOwner() {
        return iOwner;
    }

    public double GetSize() {
        return iSize;
    }

    public Date GetAccessTime() {
        return iAccessTime;
    }

    public Date GetModificationTime() {
        return iModificationTime;
    }

    public Date GetCreationTime() {
        return iCreationTime;
    }

    public String GetFileType() {
        return iFileType;
    }

    public void SetFileType(final String fileType) {
        iFileType = fileType;
    }

    public void SetType(final byte type) {
        iType = type;
    }

    public void SetOwner(final BG_TUserInfo owner) {
        iOwner = owner;
    }

    public void SetURL(final BG_TURL url) {
        iURL = url;
    }

    public void SetSize(final double size) {
        iSize = size;
    }

    public void SetAccessTime(final Date accessTime) {
        iAccessTime = accessTime;
    }

    public void SetModificationTime(final Date modificationTime) {
        iModificationTime = modificationTime;
    }

    public void SetCreationTime(final Date creationTime) {
        iCreationTime = creationTime;
    }

    public String toString() {
        return BG_THumanReadableOutputStream.AsString(this);
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the URL, owner and Date objects
     * with this instance; the exception cannot arise because the class implements Cloneable.
     */
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (final CloneNotSupportedException e) {
        }
        return obj;
    }


    public final void BG_Pack(final BG_IOutputStream BGOut) throws IOException {
        // The type byte goes out as an unsigned 8-bit value and BG_UnPack casts it back to byte;
        // the field order here is the wire order that BG_UnPack reads.
        BGOut.PushBG_TUInt8((short) iType);
        BGOut.WriteObject(iURL);
        BGOut.WriteObject(iOwner);
        BGOut.PushBG_TDouble(iSize);
        BGOut.WriteObject(iAccessTime);
        BGOut.WriteObject(iModificationTime);
        BGOut.WriteObject(iCreationTime);
        BGOut.WriteObject(iFileType);
    }

    public final void BG_UnPack(final BG_IInputStream BGIn) throws IOException {
        iType = (byte) BGIn.PullBG_TUInt8();
        iURL = (BG_TURL) BGIn.ReadObject();
        iOwner = (BG_TUserInfo) BGIn.ReadObject();
        iSize = BGIn.PullBG_TDouble();
        iAccessTime = (Date) BGIn.ReadObject();
        iModificationTime = (Date) BGIn.ReadObject();
        iCreationTime = (Date) BGIn.ReadObject();
        iFileType = (String) BGIn.ReadObject();
    }

    public void BG_WriteTo(final PrintWriter writer) throws IOException {
        final BG_THumanReadableOutputStream BGOut = new BG_THumanReadableOutputStream(writer);
        final String indent = BGOut.IndentString();

        // Starts on a new indented line and then writes, for example, FILE <url> OWNER <owner> {
        // <size> <access> <modification> <creation> <type> }, with each braced value preceded by
        // the indent.
        BGOut.WriteRawln("");
        BGOut.WriteRaw(indent);

        if (GetType() == BG_TFileInfo.sDirectory) BGOut.WriteRaw(sDirectoryKey + " ");
        else BGOut.WriteRaw(sFileKey + " ");
        BGOut.WriteObject(iURL);
        if (iOwner != null) {
            BGOut.WriteRaw(indent + sOwnerKey + " ");
            BGOut.WriteObject(iOwner);
        }
        // The brace group is written only when an access time is set, so an entry without one
        // loses its size, other times and file type in this form, and reading it back leaves those
        // fields at their defaults.
        if (iAccessTime != null) {
            BGOut.WriteRaw(indent + BG_TBGTypes.sType_BegOfHumanReadableS);
            // Size is boxed as a Double because BG_ReadFrom casts the value it reads back to
            // Double.
            BGOut.WriteObject(new Double(iSize));
            BGOut.WriteRaw(indent);
            BGOut.WriteObject(iAccessTime);
            BGOut.WriteRaw(indent);
            BGOut.WriteObject(iModificationTime);
            BGOut.WriteRaw(indent);
            BGOut.WriteObject(iCreationTime);
            BGOut.WriteRaw(indent);
            BGOut.WriteObject(iFileType);
            BGOut.WriteRaw(indent);
            BGOut.WriteRawln(BG_TBGTypes.sType_EndOfHumanReadableS);

        }
    }

    public void BG_ReadFrom(final StreamTokenizer tokenizer)
            throws IOException, BG_EHRSyntaxError {
        boolean cont = true;
        final BG_THumanReadableInputStream BGIn = new BG_THumanReadableInputStream(tokenizer);

        // The first token must be the word DIR or FILE; anything else, including end of input,
        // throws BG_EHRSyntaxError.
        switch (tokenizer.nextToken()) {
            case StreamTokenizer.TT_WORD:
                if (tokenizer.sval.compareTo(sDirectoryKey) == 0) iType = sDirectory;
                else if (tokenizer.sval.compareTo(sFileKey) == 0) iType = sFile;
                else throw new BG_EHRSyntaxError("ParseBG_TFileInfo:UnExpected keyword <"
                        + tokenizer.sval + "> at line " + tokenizer.lineno());
                iURL = (BG_TURL) BGIn.ReadObject();
                // Loops over optional clauses in any order until a closing brace; a repeated OWNER
                // clause or brace group overwrites earlier values.
                while (cont) {
                    switch (tokenizer.nextToken()) {
                        case StreamTokenizer.TT_WORD:
                            if (tokenizer.sval.compareTo(sOwnerKey) == 0) {
                                iOwner = (BG_TUserInfo) BGIn.ReadObject();
                            } else throw new BG_EHRSyntaxError("ParseBG_TFileInfo:UnExpected keyword <"
                                    + tokenizer.sval + "> at line " + tokenizer.lineno());
                            break;

                        case BG_TBGTypes.sType_BegOfHumanReadable: // size, access, modification, creation time, file type
                            iSize = ((Double) BGIn.ReadObject()).doubleValue();
                            iAccessTime = (Date) BGIn.ReadObject();
                            iModificationTime = (Date) BGIn.ReadObject();
                            iCreationTime = (Date) BGIn.ReadObject();
                            iFileType = (String) BGIn.ReadObject();

                            // The group must be closed by its own brace right after the file type.
                            if (tokenizer.nextToken()
                                    != BG_TBGTypes.sType_EndOfHumanReadable) {
                                throw new BG_EHRSyntaxError("ParseBG_TFileInfo:UnExpected character <"
                                        + tokenizer.ttype + "> at line " + tokenizer.lineno());
                            }
                            break;

                        case BG_TBGTypes.sType_EndOfHumanReadable:
                            // Pushed back so that the caller that opened the enclosing value can
                            // consume its closing brace.
                            tokenizer.pushBack();
                            cont = false;
                            break;

                        // End of input also lands here, so a missing closing brace is reported as
                        // an error instead of looping forever.
                        default:
                            throw new BG_EHRSyntaxError("ParseBG_TFileInfo:UnExpected character <"
                                    + tokenizer.ttype + "> at line " + tokenizer.lineno());
                    }
                }

                break;

            default:
                throw new BG_EHRSyntaxError("ParseBG_TFileInfo:UnExpected character <"
                        + tokenizer.ttype + "> at line " + tokenizer.lineno());
        }
    }
}
