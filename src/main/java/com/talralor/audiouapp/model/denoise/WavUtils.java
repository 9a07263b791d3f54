/*
 * Works on 16-bit little-endian PCM. saveWav turns a raw PCM file into a WAV in place: it writes a
 * 44-byte header plus the data to a sibling .tmp file, then renames that over the source.
 * splitStereoPcm and resetStereoPcm are inverses on whole 4-byte stereo frames, so audio split
 * into left and right can be interleaved again.
 */
package com.talralor.audiouapp.model.denoise;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for 16-bit little-endian PCM.
 */
public class WavUtils {

    /**
     * Turns the raw PCM file at path into a WAV file by putting a 44-byte header in front of the
     * data. Errors are printed and leave the file as it was.
     */
    public static void saveWav(String path, int sampleRate, int channels) {
        // A null path or a missing file returns without doing anything.
        if (path == null) {
            return;
        }
        File pcm = new File(path);
        if (!pcm.exists()) {
            return;
        }
        // The copy goes to a separate file, so the source stays whole until the new file is
        // complete.
        File tmp = new File(path + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            // The length is read before copying; it becomes the data size in the header. For
            // example, 32000 bytes of PCM gives a RIFF size of 32036.
            long dataLen = pcm.length();
            in = new BufferedInputStream(new FileInputStream(pcm));
            out = new BufferedOutputStream(new FileOutputStream(tmp));
            out.write(getWavHeader(dataLen, sampleRate, channels));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Both streams are closed and set to null before the rename. This keeps the files from
            // being held open during the rename and stops the finally block from closing them a
            // second time.
            out.close();
            out = null;
            in.close();
            in = null;
            // renameTo can fail while the target exists, so the source is deleted and the rename
            // is tried once more.
            if (!tmp.renameTo(pcm)) {
                pcm.delete();
                tmp.renameTo(pcm);
            }
        } catch (Exception e) {
            // On any error the partial temp file is removed.
            e.printStackTrace();
            tmp.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static byte[] getWavHeader(long dataLen, int sampleRate, int channels) {
        // The RIFF size counts every byte after its own 8-byte prefix: the 36 remaining header
        // bytes plus the data.
        long totalLen = dataLen + 36;
        // Two bytes per sample per channel. For example, 16000 Hz mono gives 32000 bytes per
        // second, and 44100 Hz stereo gives 176400.
        long byteRate = (long) sampleRate * channels * 2;
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        putInt(header, 4, totalLen);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 16 is the fmt chunk size and format 1 is linear PCM.
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, channels);
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        // Block align is one frame in bytes, and 16 is the bits per sample.
        putShort(header, 32, channels * 2);
        putShort(header, 34, 16);
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        putInt(header, 40, dataLen);
        return header;
    }

    /**
     * Writes little-endian, low byte first, and keeps only the low 32 bits. For example, 32036
     * (0x7D24) is written as 24 7D 00 00.
     */
    private static void putInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    /**
     * Splits interleaved stereo (L0 L1 R0 R1 per frame) into {left, right}. Bytes after the last
     * whole frame are dropped.
     */
    public static byte[][] splitStereoPcm(byte[] data) {
        // Only whole frames are used. For example, a 10-byte input gives 2 frames, and its last 2
        // bytes are dropped.
        int frames = data.length / 4;
        byte[] left = new byte[frames * 2];
        byte[] right = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            left[i * 2] = data[i * 4];
            left[i * 2 + 1] = data[i * 4 + 1];
            right[i * 2] = data[i * 4 + 2];
            right[i * 2 + 1] = data[i * 4 + 3];
        }
        return new byte[][]{left, right};
    }

    /**
     * Interleaves two mono channels again. When the lengths differ, only the samples both have are
     * used.
     */
    public static byte[] resetStereoPcm(byte[] left, byte[] right) {
        // For example, a left of 6 bytes and a right of 4 bytes gives 2 samples and 8 output
        // bytes.
        int samples = Math.min(left.length, right.length) / 2;
        byte[] data = new byte[samples * 4];
        for (int i = 0; i < samples; i++) {
            data[i * 4] = left[i * 2];
            data[i * 4 + 1] = left[i * 2 + 1];
            data[i * 4 + 2] = right[i * 2];
            data[i * 4 + 3] = right[i * 2 + 1];
        }
        return data;
    }
}
