/*
 * Shared by the kyBAM and kyExciter stand-ins: biquad filters, the eight
 * parameters of their SetParam (same field order) and the output mix of
 * bypass, listen and amount. Each state struct starts with an EffectBase.
 * Included by each .c file, so every library keeps its own copy.
 */
#include <math.h>
#include <stdlib.h>

#define MAX_CH 2

typedef struct {
    float b0, b1, b2, a1, a2;
    float z1, z2;
} Biquad;

typedef struct {
    int rate;
    int channels;
    float param[8];
} EffectBase;

static inline void biquad_set(Biquad *f, int highpass, float freq, int rate)
{
    float w0, alpha, cosw, a0;
    if (freq > 0.45f * rate) {
        freq = 0.45f * rate;
    } else if (freq < 1.0f) {
        freq = 1.0f;
    }
    w0 = 2.0f * (float) M_PI * freq / rate;
    cosw = cosf(w0);
    alpha = sinf(w0) / (2.0f * 0.7071f);
    a0 = 1.0f + alpha;
    if (highpass) {
        f->b0 = (1.0f + cosw) / 2.0f / a0;
        f->b1 = -(1.0f + cosw) / a0;
    } else {
        f->b0 = (1.0f - cosw) / 2.0f / a0;
        f->b1 = (1.0f - cosw) / a0;
    }
    f->b2 = f->b0;
    f->a1 = -2.0f * cosw / a0;
    f->a2 = (1.0f - alpha) / a0;
}

static inline float biquad_run(Biquad *f, float x)
{
    float y = f->b0 * x + f->z1;
    f->z1 = f->b1 * x - f->a1 * y + f->z2;
    f->z2 = f->b2 * x - f->a2 * y;
    return y;
}

/* Allocates a zeroed state of size bytes and fills its EffectBase. */
static inline void *effect_open(size_t size, int samp_rate, int channels, const float *defaults)
{
    EffectBase *s = calloc(1, size);
    int i;
    if (s == NULL) {
        return NULL;
    }
    s->rate = samp_rate > 0 ? samp_rate : 16000;
    s->channels = channels == 2 ? 2 : 1;
    for (i = 0; i < 8; i++) {
        s->param[i] = defaults[i];
    }
    return s;
}

static inline void effect_set_param(EffectBase *s, const float *param)
{
    int i;
    for (i = 0; i < 8; i++) {
        s->param[i] = param[i];
    }
}

/* amount, blend weight (0 to 1) and output gain from [2], [4] and [1]. */
static inline void effect_levels(const EffectBase *s, float *amount, float *w, float *out_gain)
{
    *amount = s->param[2] / 10.0f;
    *w = (s->param[4] + 10.0f) / 20.0f;
    *w = *w < 0.0f ? 0.0f : (*w > 1.0f ? 1.0f : *w);
    *out_gain = powf(10.0f, s->param[1] / 20.0f);
}

/* The output for input x and the added signal: bypass, listen or mix. */
static inline float effect_out(const EffectBase *s, float amount, float out_gain, float x, float added)
{
    if (s->param[0] != 0.0f) {
        return x;
    } else if (s->param[6] != 0.0f) {
        return out_gain * amount * added;
    }
    return out_gain * (x + amount * added);
}
