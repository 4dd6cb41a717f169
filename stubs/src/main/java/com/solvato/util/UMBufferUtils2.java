/*
 * Stand-in for the maker's utility library class com.solvato.util.UMBufferUtils2, which no
 * registry serves.
 */
package com.solvato.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class UMBufferUtils2 {

    /**
     * A direct buffer of size floats in native byte order, as native code reads it.
     */
    public static FloatBuffer newFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
