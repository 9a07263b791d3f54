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
#include "speex_ns.h"

#define FRAME 480
#define SILENCE_RMS 100.0

void *kyRNN1_Open(int sampleRate)
{
    SpeexNs *s = speex_ns_open(FRAME, sampleRate > 0 ? sampleRate : 16000);
    int on = 1;
    if (s != NULL) {
        speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_VAD, &on);
    }
    return s;
}

void kyRNN1_Close(void *handler)
{
    speex_ns_close(handler);
}

/* Reads FRAME samples from sampleIn, writes FRAME samples to sampleOut. */
float kyRNN1_Process(void *handler, float *sampleIn, float *sampleOut)
{
    SpeexNs *s = handler;
    spx_int32_t prob = 0;
    double energy = 0.0;
    if (s == NULL || sampleIn == NULL) {
        return 0.0f;
    }
    speex_ns_process(s, FRAME, 1.0f, sampleIn, sampleOut, &energy);
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_GET_PROB, &prob);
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
