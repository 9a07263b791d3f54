/*
 * Serialises the caller-set public fields into a little-endian RIFF/WAVE header. getHeader writes
 * tags and numbers in header order into one in-memory stream, using writeTag, writeInt and
 * writeShort, and returns its bytes.
 */
package com.talralor.audiouapp.model.record;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte header of a PCM WAV file; the caller fills the fields.
 */
public class WaveHeader {

    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    /**
     * Call order is the byte layout: 12 bytes of RIFF chunk, 24 of fmt chunk and 8 of data chunk
     * header, 44 in all. Moving a call shifts every later field.
     */
    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(44);
        writeTag(bos, "RIFF");
        writeInt(bos, fileLength);
        writeTag(bos, "WAVE");
        writeTag(bos, "fmt ");
        writeInt(bos, FmtHdrLeth);
        writeShort(bos, FormatTag);
        writeShort(bos, Channels);
        writeInt(bos, SamplesPerSec);
        writeInt(bos, AvgBytesPerSec);
        writeShort(bos, BlockAlign);
        writeShort(bos, BitsPerSample);
        writeTag(bos, "data");
        writeInt(bos, DataHdrLeth);
        bos.flush();
        byte[] header = bos.toByteArray();
        bos.close();
        return header;
    }

    /**
     * Writes the low 16 bits low byte first, so 0x1234 gives 0x34 then 0x12.
     */
    private void writeShort(ByteArrayOutputStream bos, int s) throws IOException {
        byte[] b = new byte[2];
        b[0] = (byte) (s & 0xff);
        b[1] = (byte) ((s >> 8) & 0xff);
        bos.write(b);
    }

    private void writeInt(ByteArrayOutputStream bos, int n) throws IOException {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) ((n >> 8) & 0xff);
        b[2] = (byte) ((n >> 16) & 0xff);
        b[3] = (byte) ((n >> 24) & 0xff);
        bos.write(b);
    }

    /**
     * Each char goes through write(int), which keeps only the low 8 bits, so tags must be ASCII.
     */
    private void writeTag(ByteArrayOutputStream bos, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            bos.write(tag.charAt(i));
        }
    }
}
