/*
 * Parses one value from standard input in the text form, packs it into a byte array with
 * BG_TOutputStream, unpacks those bytes with BG_TInputStream and prints the result with
 * BG_THumanReadableOutputStream. Only a syntax error is caught: it is printed and turned into exit
 * status 1. An empty input raises EOFException, which main lets propagate.
 */
import com.ralletor.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.ralletor.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.ralletor.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.ralletor.bg.core.server.bgtypes.BG_TInputStream;
import com.ralletor.bg.core.server.bgtypes.BG_TOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads one value in text form from standard input, packs it into the binary stream, unpacks the
 * bytes again and prints the result in text form.
 */
public class BGTypesExample {
    public static void main(final String[] args) throws Exception {
        final Object value;
        try {
            value = new BG_THumanReadableInputStream(System.in).ReadObject();
        } catch (final BG_EHRSyntaxError e) {
            System.err.println(e.getMessage());
            System.exit(1);
            // Never reached after System.exit, but without it the compiler would not treat the
            // final value as assigned below.
            return;
        }

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new BG_TOutputStream(bytes).WriteObject(value);
        // The count includes every type code and length prefix, not just the payload.
        System.out.println("Packed into " + bytes.size() + " bytes");

        final Object back = new BG_TInputStream(new ByteArrayInputStream(bytes.toByteArray())).ReadObject();
        new BG_THumanReadableOutputStream(System.out).WriteObject(back);
    }
}
