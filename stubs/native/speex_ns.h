/*
 * Shared by the speex-based stand-ins (kyAiNS1, kyCNS1, kyDSP1, kyRNN1):
 * a libspeexdsp preprocessor state with denoising on, run over one frame of
 * floats. Included by each .c file, so every library keeps its own copy.
 */
#include <stdlib.h>
#include <speex/speex_preprocess.h>

typedef struct {
    SpeexPreprocessState *st;
} SpeexNs;

static inline SpeexNs *speex_ns_open(int frame, int rate)
{
    SpeexNs *s = malloc(sizeof(SpeexNs));
    int on = 1;
    if (s == NULL) {
        return NULL;
    }
    s->st = speex_preprocess_state_init(frame, rate);
    if (s->st == NULL) {
        free(s);
        return NULL;
    }
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    return s;
}

static inline void speex_ns_close(SpeexNs *s)
{
    if (s == NULL) {
        return;
    }
    speex_preprocess_state_destroy(s->st);
    free(s);
}

/* Sets the noise suppression to db (negative). */
static inline void speex_ns_level(SpeexNs *s, int db)
{
    speex_preprocess_ctl(s->st, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &db);
}

/*
 * Runs frame samples of in (multiplied by scale and clipped to 16 bits)
 * through the preprocessor and writes them divided by scale to out, if out is
 * not NULL. If energy is not NULL it gets the sum of the squared input samples.
 */
static inline void speex_ns_process(SpeexNs *s, int frame, float scale,
                                    float *in, float *out, double *energy)
{
    spx_int16_t pcm[frame];
    int i;
    for (i = 0; i < frame; i++) {
        float v = in[i] * scale;
        pcm[i] = (spx_int16_t) (v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
        if (energy != NULL) {
            *energy += (double) pcm[i] * pcm[i];
        }
    }
    speex_preprocess_run(s->st, pcm);
    if (out != NULL) {
        for (i = 0; i < frame; i++) {
            out[i] = pcm[i] / scale;
        }
    }
}
