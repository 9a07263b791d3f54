/*
 * Stand-in for the kyDSP1 library (DspDenoiseNative). It suppresses noise in
 * 320-sample frames of floats scaled to [-1, 1) with libspeexdsp's
 * preprocessor. kyDSP1_SetLevel (0 to 24) sets the noise suppression, scaled
 * linearly from 0 dB at level 0 to -40 dB at level 24; before it is called
 * speex's default of -15 dB applies. kyDSP1_SetDebug does nothing.
 */
#include <stdlib.h>
#include <speex/speex_preprocess.h>

#define FRAME 320

typedef struct {
    SpeexPreprocessState *st;
} DspState;

void *kyDSP1_Open(int samp_rate)
{
    DspState *s = malloc(sizeof(DspState));
    int on = 1;
    if (s == NULL) {
        return NULL;
    }
    s->st = speex_preprocess_state_init(FRAME, samp_rate > 0 ? samp_rate : 32000);
    if (s->st == NULL) {
        free(s);
        return NULL;
    }
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    return s;
}

void kyDSP1_Close(void *buf)
{
    DspState *s = buf;
    if (s == NULL) {
        return;
    }
    speex_preprocess_state_destroy(s->st);
    free(s);
}

int kyDSP1_SetLevel(void *buf, int level)
{
    DspState *s = buf;
    int db;
    if (s == NULL) {
        return -1;
    }
    if (level < 0) {
        level = 0;
    } else if (level > 24) {
        level = 24;
    }
    db = -(level * 40) / 24;
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &db);
    return 0;
}

/* Reads FRAME floats from datain, writes FRAME floats to dataout, returns FRAME. */
int kyDSP1_Process(void *buf, float *datain, float *dataout)
{
    DspState *s = buf;
    spx_int16_t pcm[FRAME];
    int i;
    if (s == NULL || datain == NULL || dataout == NULL) {
        return -1;
    }
    for (i = 0; i < FRAME; i++) {
        float v = datain[i] * 32768.0f;
        pcm[i] = (spx_int16_t) (v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
    }
    speex_preprocess_run(s->st, pcm);
    for (i = 0; i < FRAME; i++) {
        dataout[i] = pcm[i] / 32768.0f;
    }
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
