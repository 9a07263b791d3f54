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
#include "effect_common.h"

typedef struct {
    EffectBase base;
    Biquad hp[MAX_CH];
    Biquad lp[MAX_CH];
} BamState;

static void bam_apply(BamState *s)
{
    int ch;
    for (ch = 0; ch < MAX_CH; ch++) {
        biquad_set(&s->hp[ch], 1, s->base.param[7], s->base.rate);
        biquad_set(&s->lp[ch], 0, s->base.param[5], s->base.rate);
    }
}

void *kyBAM_Open(int samp_rate, int processCount)
{
    static const float defaults[8] = {0, 0, 20, 10, 10, 150, 0, 20};
    BamState *s = effect_open(sizeof(BamState), samp_rate, processCount, defaults);
    if (s != NULL) {
        bam_apply(s);
    }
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
    effect_levels(&s->base, &amount, &w, &out_gain);
    drive = s->base.param[3];
    for (i = 0; i < size; i++) {
        int ch = i % s->base.channels;
        float x = datain[i];
        float band = biquad_run(&s->lp[ch], biquad_run(&s->hp[ch], x));
        float clipped = drive > 0.0f ? tanhf(drive * band) / drive : band;
        float bass = (1.0f - w) * band + w * clipped;
        dataout[i] = effect_out(&s->base, amount, out_gain, x, bass);
    }
    return size;
}

int kyBAM_SetParam(void *buf, float *param)
{
    BamState *s = buf;
    if (s == NULL || param == NULL) {
        return -1;
    }
    effect_set_param(&s->base, param);
    bam_apply(s);
    return 0;
}

int kyBAM_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
