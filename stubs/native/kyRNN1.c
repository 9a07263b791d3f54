/*
 * Stand-in for the kyRNN1 library (RnnDenoiseNative). It denoises 480-sample
 * frames of raw 16-bit sample values (not scaled to [-1, 1)) with libspeexdsp's
 * preprocessor and returns the speech probability of the frame (0 to 1) from
 * speex's voice activity detector, which Denoise.isEmptyAudio compares with 0.15.
 * Frames quieter than SILENCE_RMS (about -50 dBFS) count as silence (probability
 * 0), since speex's noise estimate starts at zero and needs a few seconds to
 * learn a quiet background.
 */
#include <math.h>
#include <stdlib.h>
#include <speex/speex_preprocess.h>

#define FRAME 480
#define SILENCE_RMS 100.0

typedef struct {
    SpeexPreprocessState *st;
} RnnState;

void *kyRNN1_Open(int sampleRate)
{
    RnnState *s = malloc(sizeof(RnnState));
    int on = 1;
    if (s == NULL) {
        return NULL;
    }
    s->st = speex_preprocess_state_init(FRAME, sampleRate > 0 ? sampleRate : 16000);
    if (s->st == NULL) {
        free(s);
        return NULL;
    }
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_VAD, &on);
    return s;
}

void kyRNN1_Close(void *handler)
{
    RnnState *s = handler;
    if (s == NULL) {
        return;
    }
    speex_preprocess_state_destroy(s->st);
    free(s);
}

/* Reads FRAME samples from sampleIn, writes FRAME samples to sampleOut. */
float kyRNN1_Process(void *handler, float *sampleIn, float *sampleOut)
{
    RnnState *s = handler;
    spx_int16_t pcm[FRAME];
    spx_int32_t prob = 0;
    double energy = 0.0;
    int i;
    if (s == NULL || sampleIn == NULL) {
        return 0.0f;
    }
    for (i = 0; i < FRAME; i++) {
        float v = sampleIn[i];
        pcm[i] = (spx_int16_t) (v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
        energy += (double) pcm[i] * pcm[i];
    }
    speex_preprocess_run(s->st, pcm);
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_GET_PROB, &prob);
    if (sampleOut != NULL) {
        for (i = 0; i < FRAME; i++) {
            sampleOut[i] = pcm[i];
        }
    }
    if (sqrt(energy / FRAME) < SILENCE_RMS) {
        return 0.0f;
    }
    return prob / 100.0f;
}

int kyRNN1_GetVersion(void *handler)
{
    (void) handler;
    return 1;
}
