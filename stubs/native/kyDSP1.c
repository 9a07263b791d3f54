/*
 * Stand-in for the kyDSP1 library (DspDenoiseNative). It suppresses noise in
 * 320-sample frames of floats scaled to [-1, 1) with libspeexdsp's
 * preprocessor. kyDSP1_SetLevel (0 to 24) sets the noise suppression, scaled
 * linearly from 0 dB at level 0 to -40 dB at level 24; before it is called
 * speex's default of -15 dB applies. kyDSP1_SetDebug does nothing.
 */
#include "speex_ns.h"

#define FRAME 320

void *kyDSP1_Open(int samp_rate)
{
    return speex_ns_open(FRAME, samp_rate > 0 ? samp_rate : 32000);
}

void kyDSP1_Close(void *buf)
{
    speex_ns_close(buf);
}

int kyDSP1_SetLevel(void *buf, int level)
{
    if (buf == NULL) {
        return -1;
    }
    if (level < 0) {
        level = 0;
    } else if (level > 24) {
        level = 24;
    }
    speex_ns_level(buf, -(level * 40) / 24);
    return 0;
}

/* Reads FRAME floats from datain, writes FRAME floats to dataout, returns FRAME. */
int kyDSP1_Process(void *buf, float *datain, float *dataout)
{
    if (buf == NULL || datain == NULL || dataout == NULL) {
        return -1;
    }
    speex_ns_process(buf, FRAME, 32768.0f, datain, dataout, NULL);
    return FRAME;
}

int kyDSP1_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}

void kyDSP1_SetDebug(int para, const char *debugname)
{
    (void) para;
    (void) debugname;
}
