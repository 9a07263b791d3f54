/*
 * Stand-in for the kyCNS1 library (CnsDenoiseNative). It suppresses noise in
 * 128-sample frames of floats scaled to [-1, 1) with libspeexdsp's
 * preprocessor. kyCNS1_SetLevel (0 to 40) sets the noise suppression to -level
 * dB, so a higher level removes more noise; before it is called speex's
 * default of -15 dB applies.
 */
#include <stdlib.h>
#include <speex/speex_preprocess.h>

#define FRAME 128

typedef struct {
    SpeexPreprocessState *st;
} CnsState;

void *kyCNS1_Open(int samp_rate)
{
    CnsState *s = malloc(sizeof(CnsState));
    int on = 1;
    if (s == NULL) {
        return NULL;
    }
    s->st = speex_preprocess_state_init(FRAME, samp_rate > 0 ? samp_rate : 16000);
    if (s->st == NULL) {
        free(s);
        return NULL;
    }
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    return s;
}

void kyCNS1_Close(void *buf)
{
    CnsState *s = buf;
    if (s == NULL) {
        return;
    }
    speex_preprocess_state_destroy(s->st);
    free(s);
}

int kyCNS1_SetLevel(void *buf, int level)
{
    CnsState *s = buf;
    int db;
    if (s == NULL) {
        return -1;
    }
    if (level < 0) {
        level = 0;
    } else if (level > 40) {
        level = 40;
    }
    db = -level;
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &db);
    return 0;
}

/* Reads FRAME floats from datain, writes FRAME floats to dataout, returns FRAME. */
int kyCNS1_Process(void *buf, float *datain, float *dataout)
{
    CnsState *s = buf;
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

int kyCNS1_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
