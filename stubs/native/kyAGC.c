/*
 * Stand-in for the kyAGC library (AgcDenoiseNative). A simple automatic gain
 * control on floats scaled to [-1, 1): each call measures the RMS of the block
 * per channel and moves that channel's gain towards TARGET_RMS (-20 dBFS),
 * within 0.1x to 10x, falling fast (at most 3 dB per 10 ms) and rising slowly
 * (at most 0.5 dB per 10 ms). Blocks below GATE_RMS (-50 dBFS) leave the gain
 * unchanged so background noise is not pumped up. The gain is ramped across
 * the block and the output is clamped to [-1, 1].
 * kyAGC_ProcessStereoB takes processCount interleaved stereo pairs; the mono
 * calls use the first channel's gain, and kyAGC_Process handles 10 ms
 * (samp_rate / 100 samples).
 */
#include <math.h>
#include <stdlib.h>

#define TARGET_RMS 0.1f
#define GATE_RMS 0.00316f
#define MAX_GAIN 10.0f
#define MIN_GAIN 0.1f
#define UP_DB_PER_10MS 0.5f
#define DOWN_DB_PER_10MS 3.0f

typedef struct {
    int rate;
    float gain[2];
} AgcState;

void *kyAGC_Open(int samp_rate)
{
    AgcState *s = malloc(sizeof(AgcState));
    if (s == NULL) {
        return NULL;
    }
    s->rate = samp_rate > 0 ? samp_rate : 16000;
    s->gain[0] = 1.0f;
    s->gain[1] = 1.0f;
    return s;
}

void kyAGC_Close(void *buf)
{
    free(buf);
}

/* Processes count samples of one channel, taken every stride floats. */
static void agc_channel(AgcState *s, int ch, const float *in, float *out, int count, int stride)
{
    double sum = 0.0;
    float rms, start, target, step_db, db, end;
    int i;
    if (count <= 0) {
        return;
    }
    for (i = 0; i < count; i++) {
        sum += (double) in[i * stride] * in[i * stride];
    }
    rms = (float) sqrt(sum / count);
    start = s->gain[ch];
    end = start;
    if (rms >= GATE_RMS) {
        target = TARGET_RMS / rms;
        if (target > MAX_GAIN) {
            target = MAX_GAIN;
        } else if (target < MIN_GAIN) {
            target = MIN_GAIN;
        }
        db = 20.0f * log10f(target / start);
        step_db = (float) count / (s->rate / 100.0f);
        if (db > UP_DB_PER_10MS * step_db) {
            db = UP_DB_PER_10MS * step_db;
        } else if (db < -DOWN_DB_PER_10MS * step_db) {
            db = -DOWN_DB_PER_10MS * step_db;
        }
        end = start * powf(10.0f, db / 20.0f);
    }
    for (i = 0; i < count; i++) {
        float g = start + (end - start) * (i + 1) / count;
        float v = in[i * stride] * g;
        out[i * stride] = v > 1.0f ? 1.0f : (v < -1.0f ? -1.0f : v);
    }
    s->gain[ch] = end;
}

int kyAGC_ProcessB(void *buf, float *datain, float *dataout, int count)
{
    AgcState *s = buf;
    if (s == NULL || datain == NULL || dataout == NULL || count < 0) {
        return -1;
    }
    agc_channel(s, 0, datain, dataout, count, 1);
    return count;
}

int kyAGC_Process(void *buf, float *datain, float *dataout)
{
    AgcState *s = buf;
    if (s == NULL) {
        return -1;
    }
    return kyAGC_ProcessB(buf, datain, dataout, s->rate / 100);
}

int kyAGC_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}

/* Reads and writes 2 * processCount floats (interleaved left/right). */
int kyAGC_ProcessStereoB(void *pData, float *inData, float *outData, int processCount)
{
    AgcState *s = pData;
    if (s == NULL || inData == NULL || outData == NULL || processCount < 0) {
        return -1;
    }
    agc_channel(s, 0, inData, outData, processCount, 2);
    agc_channel(s, 1, inData + 1, outData + 1, processCount, 2);
    return processCount;
}
