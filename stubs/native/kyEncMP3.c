/*
 * Stand-in for the kyEncMP3 library (Mp3Native). It encodes PCM to MP3 with
 * libmp3lame at 32 kbit/s CBR, keeping the sample rate and channel count given
 * to kyEncMP3_Open (no Xing/ID3 tags, so the chunks can simply be appended).
 * kyEncMP3_ProcessF32 takes Len samples per channel (interleaved when there are
 * two channels), scaled to [-1, 1), writes the MP3 bytes produced so far into
 * pEncOut and returns how many bytes it wrote, or -1 on error. EncOutSize is
 * the capacity of pEncOut in floats (4 bytes each), as it is a float buffer;
 * input that would not fit is dropped.
 * A call with Len 0 flushes what lame still buffers (and it can carry on
 * encoding afterwards).
 */
#include <stdlib.h>
#include <lame/lame.h>

#define BITRATE 32
#define CHUNK 1152

typedef struct {
    lame_global_flags *gf;
    int channels;
} Mp3State;

void *kyEncMP3_Open(int samp_rate, int channel)
{
    Mp3State *s = malloc(sizeof(Mp3State));
    if (s == NULL) {
        return NULL;
    }
    s->channels = channel == 1 ? 1 : 2;
    s->gf = lame_init();
    if (s->gf == NULL) {
        free(s);
        return NULL;
    }
    lame_set_in_samplerate(s->gf, samp_rate > 0 ? samp_rate : 16000);
    lame_set_out_samplerate(s->gf, samp_rate > 0 ? samp_rate : 16000);
    lame_set_num_channels(s->gf, s->channels);
    lame_set_mode(s->gf, s->channels == 1 ? MONO : JOINT_STEREO);
    lame_set_brate(s->gf, BITRATE);
    lame_set_VBR(s->gf, vbr_off);
    lame_set_bWriteVbrTag(s->gf, 0);
    lame_set_quality(s->gf, 5);
    if (lame_init_params(s->gf) < 0) {
        lame_close(s->gf);
        free(s);
        return NULL;
    }
    return s;
}

void kyEncMP3_Close(void *buf)
{
    Mp3State *s = buf;
    if (s == NULL) {
        return;
    }
    lame_close(s->gf);
    free(s);
}

int kyEncMP3_ProcessF32(void *pHandle, float *pLeft, int Len, float *pEncOut, int EncOutSize)
{
    Mp3State *s = pHandle;
    unsigned char *out = (unsigned char *) pEncOut;
    int cap = EncOutSize * (int) sizeof(float);
    int written = 0;
    short pcm[CHUNK * 2];
    int done = 0;
    if (s == NULL || pEncOut == NULL || EncOutSize <= 0 || Len < 0 || (Len > 0 && pLeft == NULL)) {
        return -1;
    }
    if (Len == 0) {
        return lame_encode_flush_nogap(s->gf, out, cap);
    }
    while (done < Len) {
        int n = Len - done < CHUNK ? Len - done : CHUNK;
        int total = n * s->channels;
        int i, r;
        if (cap - written <= 0) {
            /* lame treats a size of 0 as unlimited, so never pass it */
            break;
        }
        for (i = 0; i < total; i++) {
            float v = pLeft[done * s->channels + i] * 32768.0f;
            pcm[i] = (short) (v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
        }
        if (s->channels == 2) {
            r = lame_encode_buffer_interleaved(s->gf, pcm, n, out + written, cap - written);
        } else {
            r = lame_encode_buffer(s->gf, pcm, pcm, n, out + written, cap - written);
        }
        if (r < 0) {
            /* out of room: what lame could not copy stays queued for the next call */
            return written > 0 ? written : -1;
        }
        written += r;
        done += n;
    }
    return written;
}

int kyEncMP3_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
