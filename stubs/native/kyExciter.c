/*
 * Stand-in for the kyExciter library (ExciterDenoiseNative), a harmonic
 * exciter on floats scaled to [-1, 1). The part of the input above freq
 * (high-pass) is soft-clipped with tanh; the distortion products (odd ones
 * from the clip, even ones from its rectified value, mixed by blend) are
 * band-limited to freq..ceiling and added back to the input.
 * kyExciter_SetParam takes eight floats:
 *   [0] bypass (non-zero passes the input through), [1] level_out in dB,
 *   [2] amount (harmonics are added at amount / 10), [3] drive of the clip,
 *   [4] blend from -10 (odd harmonics only) to 10 (even only), [5] freq in Hz,
 *   [6] listen (non-zero outputs only the harmonics), [7] ceiling in Hz
 *   (limited to 0.45 x the sample rate).
 * Until it is called the base values of Denoise.setParams are used.
 * channel (1 or 2) is the number of interleaved channels; kyExciter_Process's
 * size counts all floats.
 */
#include "effect_common.h"

typedef struct {
    EffectBase base;
    Biquad pre[MAX_CH];
    Biquad post_hp[MAX_CH];
    Biquad post_lp[MAX_CH];
} ExciterState;

static void exciter_apply(ExciterState *s)
{
    int ch;
    for (ch = 0; ch < MAX_CH; ch++) {
        biquad_set(&s->pre[ch], 1, s->base.param[5], s->base.rate);
        biquad_set(&s->post_hp[ch], 1, s->base.param[5], s->base.rate);
        biquad_set(&s->post_lp[ch], 0, s->base.param[7], s->base.rate);
    }
}

void *kyExciter_Open(int samp_rate, int channel)
{
    static const float defaults[8] = {0, 0, 20, 8, 0, 3000, 0, 7500};
    ExciterState *s = effect_open(sizeof(ExciterState), samp_rate, channel, defaults);
    if (s != NULL) {
        exciter_apply(s);
    }
    return s;
}

void kyExciter_Close(void *buf)
{
    free(buf);
}

int kyExciter_Process(void *buf, float *datain, float *dataout, int size)
{
    ExciterState *s = buf;
    float amount, drive, w, out_gain;
    int i;
    if (s == NULL || datain == NULL || dataout == NULL || size < 0) {
        return -1;
    }
    effect_levels(&s->base, &amount, &w, &out_gain);
    drive = s->base.param[3] > 0.0f ? s->base.param[3] : 1.0f;
    for (i = 0; i < size; i++) {
        int ch = i % s->base.channels;
        float x = datain[i];
        float high = biquad_run(&s->pre[ch], x);
        float clipped = tanhf(drive * high) / drive;
        float harm = (1.0f - w) * (clipped - high) + w * fabsf(clipped);
        harm = biquad_run(&s->post_lp[ch], biquad_run(&s->post_hp[ch], harm));
        dataout[i] = effect_out(&s->base, amount, out_gain, x, harm);
    }
    return size;
}

int kyExciter_SetParam(void *buf, float *param)
{
    ExciterState *s = buf;
    if (s == NULL || param == NULL) {
        return -1;
    }
    effect_set_param(&s->base, param);
    exciter_apply(s);
    return 0;
}

int kyExciter_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
