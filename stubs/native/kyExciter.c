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
    Biquad pre[MAX_CH];
    Biquad post_hp[MAX_CH];
    Biquad post_lp[MAX_CH];
} ExciterState;

static void biquad_set(Biquad *f, int highpass, float freq, int rate)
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

static float biquad_run(Biquad *f, float x)
{
    float y = f->b0 * x + f->z1;
    f->z1 = f->b1 * x - f->a1 * y + f->z2;
    f->z2 = f->b2 * x - f->a2 * y;
    return y;
}

static void exciter_apply(ExciterState *s)
{
    int ch;
    for (ch = 0; ch < MAX_CH; ch++) {
        biquad_set(&s->pre[ch], 1, s->param[5], s->rate);
        biquad_set(&s->post_hp[ch], 1, s->param[5], s->rate);
        biquad_set(&s->post_lp[ch], 0, s->param[7], s->rate);
    }
}

void *kyExciter_Open(int samp_rate, int channel)
{
    static const float defaults[8] = {0, 0, 20, 8, 0, 3000, 0, 7500};
    ExciterState *s = calloc(1, sizeof(ExciterState));
    int i;
    if (s == NULL) {
        return NULL;
    }
    s->rate = samp_rate > 0 ? samp_rate : 16000;
    s->channels = channel == 2 ? 2 : 1;
    for (i = 0; i < 8; i++) {
        s->param[i] = defaults[i];
    }
    exciter_apply(s);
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
    amount = s->param[2] / 10.0f;
    drive = s->param[3] > 0.0f ? s->param[3] : 1.0f;
    w = (s->param[4] + 10.0f) / 20.0f;
    w = w < 0.0f ? 0.0f : (w > 1.0f ? 1.0f : w);
    out_gain = powf(10.0f, s->param[1] / 20.0f);
    for (i = 0; i < size; i++) {
        int ch = i % s->channels;
        float x = datain[i];
        float high = biquad_run(&s->pre[ch], x);
        float clipped = tanhf(drive * high) / drive;
        float harm = (1.0f - w) * (clipped - high) + w * fabsf(clipped);
        harm = biquad_run(&s->post_lp[ch], biquad_run(&s->post_hp[ch], harm));
        if (s->param[0] != 0.0f) {
            dataout[i] = x;
        } else if (s->param[6] != 0.0f) {
            dataout[i] = out_gain * amount * harm;
        } else {
            dataout[i] = out_gain * (x + amount * harm);
        }
    }
    return size;
}

int kyExciter_SetParam(void *buf, float *param)
{
    ExciterState *s = buf;
    int i;
    if (s == NULL || param == NULL) {
        return -1;
    }
    for (i = 0; i < 8; i++) {
        s->param[i] = param[i];
    }
    exciter_apply(s);
    return 0;
}

int kyExciter_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
