// Stand-in for a length-delimited (wire type 2) protobuf field: only the members this project calls.
package wire;

import java.nio.ByteBuffer;

public final class LengthDelimitedField {
    public final int fieldNumber;
    public final ByteBuffer value;

    public LengthDelimitedField(int fieldNumber, ByteBuffer value) {
        this.fieldNumber = fieldNumber;
        this.value = value;
    }
}
