// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a growable big-endian byte buffer with read and write positions.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_9129 {
    private byte[] data = new byte[64];
    private int w, r;

    private void put(long v, int n) {
        if (w + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, w + n));
        for (int i = n - 1; i >= 0; i--) data[w++] = (byte) (v >>> (8 * i));
    }

    private long get(int n) {
        if (r + n > w) throw new IndexOutOfBoundsException("read of " + n + " bytes at " + r + " past the end " + w);
        long v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (data[r++] & 0xFF);
        return v;
    }

    public class_9129 method_52940(double d) { put(Double.doubleToRawLongBits(d), 8); return this; }
    public class_9129 method_52941(float f) { put(Float.floatToRawIntBits(f), 4); return this; }
    public class_9129 writeInt(int i) { put(i, 4); return this; }
    public class_9129 writeBoolean(boolean b) { put(b ? 1 : 0, 1); return this; }
    /**
     * Strings carry a four-byte length and no size limit, unlike the game's buffer, which writes a
     * VarInt length and rejects strings over its maximum.
     */
    public class_9129 writeString(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        for (byte x : b) put(x, 1);
        return this;
    }

    public double readDouble() { return Double.longBitsToDouble(get(8)); }
    public float readFloat() { return Float.intBitsToFloat((int) get(4)); }
    public int readInt() { return (int) get(4); }
    public boolean readBoolean() { return get(1) != 0; }
    public String readString() {
        int n = readInt();
        if (n < 0 || r + n > w) throw new IndexOutOfBoundsException("string of " + n + " bytes at " + r + " past the end " + w);
        String s = new String(data, r, n, StandardCharsets.UTF_8);
        r += n;
        return s;
    }

    public int readableBytes() { return w - r; }
}
