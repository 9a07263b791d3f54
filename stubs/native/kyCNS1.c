/*
 * Stand-in for the kyCNS1 library (CnsDenoiseNative). It suppresses noise in
 * 128-sample frames of floats scaled to [-1, 1) with libspeexdsp's
 * preprocessor. kyCNS1_SetLevel (0 to 40) sets the noise suppression to -level
 * dB, so a higher level removes more noise; before it is called speex's
 * default of -15 dB applies.
 */
#include "speex_ns.h"

#define FRAME 128

void *kyCNS1_Open(int samp_rate)
{
    return speex_ns_open(FRAME, samp_rate > 0 ? samp_rate : 16000);
}

void kyCNS1_Close(void *buf)
{
    speex_ns_close(buf);
}

int kyCNS1_SetLevel(void *buf, int level)
{
    if (buf == NULL) {
        return -1;
    }
    if (level < 0) {
        level = 0;
    } else if (level > 40) {
        level = 40;
    }
    speex_ns_level(buf, -level);
    return 0;
}

/* Reads FRAME floats from datain, writes FRAME floats to dataout, returns FRAME. */
int kyCNS1_Process(void *buf, float *datain, float *dataout)
{
    if (buf == NULL || datain == NULL || dataout == NULL) {
        return -1;
    }
    speex_ns_process(buf, FRAME, 32768.0f, datain, dataout, NULL);
    return FRAME;
}

int kyCNS1_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
