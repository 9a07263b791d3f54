/*
 * Stand-in for the kyBAM library (BamDenoiseNative), a bass enhancer on floats
 * scaled to [-1, 1). The band between floor and freq is taken out (high-pass
 * at floor, low-pass at freq), soft-clipped with tanh to add harmonics, and
 * added back to the input. kyBAM_SetParam takes eight floats in the field
 * order of stBamParam:
 *   [0] bypass (non-zero passes the input through), [1] level_out in dB,
 *   [2] amount (the band is added at amount / 10 times its level),
 *   [3] drive of the soft clip, [4] blend from -10 (clean band) to 10
 *   (clipped band), [5] freq in Hz, [6] listen (non-zero outputs only the
 *   added band), [7] floor in Hz.
 * Until it is called the values of Denoise.setParams are used, with freq 150.
 * The second argument of kyBAM_Open is taken as the number of interleaved
 * channels (1 or 2); kyBAM_Process's size counts all floats.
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
    Biquad hp[MAX_CH];
    Biquad lp[MAX_CH];
} BamState;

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

static void bam_apply(BamState *s)
{
    int ch;
    for (ch = 0; ch < MAX_CH; ch++) {
        biquad_set(&s->hp[ch], 1, s->param[7], s->rate);
        biquad_set(&s->lp[ch], 0, s->param[5], s->rate);
    }
}

void *kyBAM_Open(int samp_rate, int processCount)
{
    static const float defaults[8] = {0, 0, 20, 10, 10, 150, 0, 20};
    BamState *s = calloc(1, sizeof(BamState));
    int i;
    if (s == NULL) {
        return NULL;
    }
    s->rate = samp_rate > 0 ? samp_rate : 16000;
    s->channels = processCount == 2 ? 2 : 1;
    for (i = 0; i < 8; i++) {
        s->param[i] = defaults[i];
    }
    bam_apply(s);
    return s;
}

void kyBAM_Close(void *buf)
{
    free(buf);
}

int kyBAM_Process(void *buf, float *datain, float *dataout, int size)
{
    BamState *s = buf;
    float amount, drive, w, out_gain;
    int i;
    if (s == NULL || datain == NULL || dataout == NULL || size < 0) {
        return -1;
    }
    amount = s->param[2] / 10.0f;
    drive = s->param[3];
    w = (s->param[4] + 10.0f) / 20.0f;
    w = w < 0.0f ? 0.0f : (w > 1.0f ? 1.0f : w);
    out_gain = powf(10.0f, s->param[1] / 20.0f);
    for (i = 0; i < size; i++) {
        int ch = i % s->channels;
        float x = datain[i];
        float band = biquad_run(&s->lp[ch], biquad_run(&s->hp[ch], x));
        float clipped = drive > 0.0f ? tanhf(drive * band) / drive : band;
        float bass = (1.0f - w) * band + w * clipped;
        if (s->param[0] != 0.0f) {
            dataout[i] = x;
        } else if (s->param[6] != 0.0f) {
            dataout[i] = out_gain * amount * bass;
        } else {
            dataout[i] = out_gain * (x + amount * bass);
        }
    }
    return size;
}

int kyBAM_SetParam(void *buf, float *param)
{
    BamState *s = buf;
    int i;
    if (s == NULL || param == NULL) {
        return -1;
    }
    for (i = 0; i < 8; i++) {
        s->param[i] = param[i];
    }
    bam_apply(s);
    return 0;
}

int kyBAM_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
