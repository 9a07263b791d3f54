/*
 * Stand-in for the kyReverb library (ReverbDenoiseNative), a small Schroeder
 * reverb on floats scaled to [-1, 1): after a pre-delay, four parallel comb
 * filters (damped by a low-pass in their feedback) feed two series all-pass
 * filters; the result is band-limited and mixed with the dry input.
 * kyReverb_SetParam takes the eleven floats of Denoise.setParams:
 *   [0] decay time (RT60) in seconds, [1] damping frequency in Hz,
 *   [2] pre-delay in ms (up to 200), [3] wet mix (0 to 1), [4] wet gain in dB,
 *   [7] low cut of the wet signal in Hz, [8] high cut of the wet signal in Hz,
 *   [9] dry level (linear); [5], [6] and [10] are not used.
 * Until it is called the base values of Denoise.setParams are used.
 * channel (1 or 2) is the number of interleaved channels; kyReverb_Process's
 * num counts all floats.
 */
#include <math.h>
#include <stdlib.h>

#define MAX_CH 2
#define NUM_PARAM 11
#define NUM_COMB 4
#define NUM_ALLPASS 2
#define MAX_PREDELAY_MS 200.0f
#define ALLPASS_GAIN 0.7f

static const float COMB_MS[NUM_COMB] = {29.7f, 37.1f, 41.1f, 43.7f};
static const float ALLPASS_MS[NUM_ALLPASS] = {5.0f, 1.7f};

typedef struct {
    float *buf;
    int len;
    int pos;
} Delay;

typedef struct {
    Delay pre;
    Delay comb[NUM_COMB];
    float comb_lp[NUM_COMB];
    Delay allpass[NUM_ALLPASS];
    float low_cut_lp;
    float high_cut_lp;
} Channel;

typedef struct {
    int rate;
    int channels;
    float param[NUM_PARAM];
    float comb_gain[NUM_COMB];
    float damp;
    float low_cut;
    float high_cut;
    int pre_len;
    Channel ch[MAX_CH];
} ReverbState;

static int delay_init(Delay *d, int len)
{
    d->len = len > 0 ? len : 1;
    d->pos = 0;
    d->buf = calloc((size_t) d->len, sizeof(float));
    return d->buf != NULL;
}

static float one_pole(int rate, float freq)
{
    if (freq > 0.45f * rate) {
        freq = 0.45f * rate;
    } else if (freq < 1.0f) {
        freq = 1.0f;
    }
    return 1.0f - expf(-2.0f * (float) M_PI * freq / rate);
}

static void reverb_apply(ReverbState *s)
{
    float rt60 = s->param[0];
    float pre_ms = s->param[2];
    int i;
    if (rt60 < 0.1f) {
        rt60 = 0.1f;
    } else if (rt60 > 30.0f) {
        rt60 = 30.0f;
    }
    for (i = 0; i < NUM_COMB; i++) {
        s->comb_gain[i] = powf(10.0f, -3.0f * COMB_MS[i] / 1000.0f / rt60);
    }
    s->damp = one_pole(s->rate, s->param[1]);
    s->low_cut = one_pole(s->rate, s->param[7]);
    s->high_cut = one_pole(s->rate, s->param[8]);
    if (pre_ms < 0.0f) {
        pre_ms = 0.0f;
    } else if (pre_ms > MAX_PREDELAY_MS) {
        pre_ms = MAX_PREDELAY_MS;
    }
    s->pre_len = (int) (pre_ms * s->rate / 1000.0f);
}

void kyReverb_Close(void *handler)
{
    ReverbState *s = handler;
    int c, i;
    if (s == NULL) {
        return;
    }
    for (c = 0; c < MAX_CH; c++) {
        free(s->ch[c].pre.buf);
        for (i = 0; i < NUM_COMB; i++) {
            free(s->ch[c].comb[i].buf);
        }
        for (i = 0; i < NUM_ALLPASS; i++) {
            free(s->ch[c].allpass[i].buf);
        }
    }
    free(s);
}

void *kyReverb_Open(int sampleRate, int channel)
{
    static const float defaults[NUM_PARAM] = {1.5f, 5000, 0, 0.5f, -5, 0, 0, 300, 5000, 1, 0};
    ReverbState *s = calloc(1, sizeof(ReverbState));
    int c, i, ok = 1;
    if (s == NULL) {
        return NULL;
    }
    s->rate = sampleRate > 0 ? sampleRate : 16000;
    s->channels = channel == 2 ? 2 : 1;
    for (c = 0; c < MAX_CH; c++) {
        ok &= delay_init(&s->ch[c].pre, (int) (MAX_PREDELAY_MS * s->rate / 1000.0f) + 1);
        for (i = 0; i < NUM_COMB; i++) {
            ok &= delay_init(&s->ch[c].comb[i], (int) (COMB_MS[i] * s->rate / 1000.0f));
        }
        for (i = 0; i < NUM_ALLPASS; i++) {
            ok &= delay_init(&s->ch[c].allpass[i], (int) (ALLPASS_MS[i] * s->rate / 1000.0f));
        }
    }
    if (!ok) {
        kyReverb_Close(s);
        return NULL;
    }
    for (i = 0; i < NUM_PARAM; i++) {
        s->param[i] = defaults[i];
    }
    reverb_apply(s);
    return s;
}

int kyReverb_SetParam(void *handler, float *param)
{
    ReverbState *s = handler;
    int i;
    if (s == NULL || param == NULL) {
        return -1;
    }
    for (i = 0; i < NUM_PARAM; i++) {
        s->param[i] = param[i];
    }
    reverb_apply(s);
    return 0;
}

static float reverb_sample(ReverbState *s, Channel *c, float x)
{
    float in, sum = 0.0f, y;
    int i;
    /* pre-delay: the line is written at pos and read pre_len samples back */
    c->pre.buf[c->pre.pos] = x;
    in = c->pre.buf[(c->pre.pos - s->pre_len + c->pre.len) % c->pre.len];
    c->pre.pos = (c->pre.pos + 1) % c->pre.len;
    for (i = 0; i < NUM_COMB; i++) {
        Delay *d = &c->comb[i];
        float out = d->buf[d->pos];
        c->comb_lp[i] += s->damp * (out - c->comb_lp[i]);
        d->buf[d->pos] = in + s->comb_gain[i] * c->comb_lp[i];
        d->pos = (d->pos + 1) % d->len;
        sum += out;
    }
    y = sum / NUM_COMB;
    for (i = 0; i < NUM_ALLPASS; i++) {
        Delay *d = &c->allpass[i];
        float delayed = d->buf[d->pos];
        float v = y + ALLPASS_GAIN * delayed;
        d->buf[d->pos] = v;
        d->pos = (d->pos + 1) % d->len;
        y = delayed - ALLPASS_GAIN * v;
    }
    c->low_cut_lp += s->low_cut * (y - c->low_cut_lp);
    y -= c->low_cut_lp;
    c->high_cut_lp += s->high_cut * (y - c->high_cut_lp);
    return c->high_cut_lp;
}

int kyReverb_Process(void *handler, float *sampleInput, float *sampleOutput, int num)
{
    ReverbState *s = handler;
    float wet, dry;
    int i;
    if (s == NULL || sampleInput == NULL || sampleOutput == NULL || num < 0) {
        return -1;
    }
    wet = s->param[3] * powf(10.0f, s->param[4] / 20.0f);
    dry = s->param[9];
    for (i = 0; i < num; i++) {
        float x = sampleInput[i];
        float r = reverb_sample(s, &s->ch[i % s->channels], x);
        sampleOutput[i] = dry * x + wet * r;
    }
    return num;
}

int kyReverb_GetVersion(void *handler)
{
    (void) handler;
    return 1;
}
