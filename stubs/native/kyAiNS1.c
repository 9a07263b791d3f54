/*
 * Stand-in for the kyAiNS1 library (AinsDenoiseNative). It suppresses noise in
 * 128-sample frames of floats scaled to [-1, 1) with libspeexdsp's
 * preprocessor at a fixed -25 dB. kyAiNsInit's argument is taken as the
 * sample rate (Denoise.open passes 16000).
 */
#include "speex_ns.h"

#define FRAME 128
#define SUPPRESS_DB (-25)

void *kyAiNsInit(int hSize)
{
    SpeexNs *s = speex_ns_open(FRAME, hSize > 0 ? hSize : 16000);
    if (s != NULL) {
        speex_ns_level(s, SUPPRESS_DB);
    }
    return s;
}

/* Reads FRAME floats from fData, writes FRAME floats to fOut, returns FRAME. */
int kyAiNsProcess(void *pAiNs, float *fData, float *fOut)
{
    if (pAiNs == NULL || fData == NULL || fOut == NULL) {
        return -1;
    }
    speex_ns_process(pAiNs, FRAME, 32768.0f, fData, fOut, NULL);
    return FRAME;
}

void kyAiNsDeInit(void *pAiNs)
{
    speex_ns_close(pAiNs);
}
