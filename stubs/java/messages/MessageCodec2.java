// Stand-in for the maps plugin's Pigeon message codec: the standard codec plus the plugin's own
// values (here TileData, written as type 129 and then its fields as a list).
package messages;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class MessageCodec2 extends StandardMessageCodec {
    public static final MessageCodec2 INSTANCE = new MessageCodec2();
    private static final byte TILE_DATA = (byte) 129;

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof TileData) {
            stream.write(TILE_DATA);
            writeValue(stream, Arrays.asList(((TileData) value).x, ((TileData) value).y));
        } else {
            super.writeValue(stream, value);
        }
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        if (type != TILE_DATA) return super.readValueOfType(type, buffer);
        List<?> fields = (List<?>) readValue(buffer);
        return new TileData((Long) fields.get(0), (Long) fields.get(1));
    }
}
