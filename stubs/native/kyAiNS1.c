/*
 * Stand-in for the kyAiNS1 library (AinsDenoiseNative). It suppresses noise in
 * 128-sample frames of floats scaled to [-1, 1) with libspeexdsp's
 * preprocessor at a fixed -25 dB. kyAiNsInit's argument is taken as the
 * sample rate (Denoise.open passes 16000).
 */
#include <stdlib.h>
#include <speex/speex_preprocess.h>

#define FRAME 128
#define SUPPRESS_DB (-25)

typedef struct {
    SpeexPreprocessState *st;
} AinsState;

void *kyAiNsInit(int hSize)
{
    AinsState *s = malloc(sizeof(AinsState));
    int on = 1;
    int db = SUPPRESS_DB;
    if (s == NULL) {
        return NULL;
    }
    s->st = speex_preprocess_state_init(FRAME, hSize > 0 ? hSize : 16000);
    if (s->st == NULL) {
        free(s);
        return NULL;
    }
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &db);
    return s;
}

/* Reads FRAME floats from fData, writes FRAME floats to fOut, returns FRAME. */
int kyAiNsProcess(void *pAiNs, float *fData, float *fOut)
{
    AinsState *s = pAiNs;
    spx_int16_t pcm[FRAME];
    int i;
    if (s == NULL || fData == NULL || fOut == NULL) {
        return -1;
    }
    for (i = 0; i < FRAME; i++) {
        float v = fData[i] * 32768.0f;
        pcm[i] = (spx_int16_t) (v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
    }
    speex_preprocess_run(s->st, pcm);
    for (i = 0; i < FRAME; i++) {
        fOut[i] = pcm[i] / 32768.0f;
    }
    return FRAME;
}

void kyAiNsDeInit(void *pAiNs)
{
    AinsState *s = pAiNs;
    if (s == NULL) {
        return;
    }
    speex_preprocess_state_destroy(s->st);
    free(s);
}
