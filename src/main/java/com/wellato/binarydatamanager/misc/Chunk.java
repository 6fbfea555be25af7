/*
 * Holds the bytes of one streamed chunk; the constructor keeps the array it is given and the
 * getter returns that same array.
 */
package com.wellato.binarydatamanager.misc;

/**
 * One piece of a streamed download.
 */
public class Chunk {
    private final byte[] chunkBuffer;

    public Chunk(byte[] chunkBuffer) {
        this.chunkBuffer = chunkBuffer;
    }

    public byte[] getChunkBuffer() {
        return chunkBuffer;
    }
}
