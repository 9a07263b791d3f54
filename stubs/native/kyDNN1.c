/*
 * Stand-in for the kyDNN1 library (DnnDenoiseNative). It only does the
 * buffering around the neural model that Denoise.AIProcess runs in Java:
 * kyDNN1_preProcess collects samples and returns 0 until a whole BLOCK
 * (80000 samples) is there; it then writes that block to its output and
 * returns 80000. A call with inlen 0 flushes: what is left is written, padded
 * with zeros to BLOCK, and its real sample count is returned (0 if nothing was
 * left). kyDNN1_postProcess copies from the model output as many samples as
 * the last block held and returns that count. Errors return -1.
 */
#include <stdlib.h>
#include <string.h>

#define BLOCK 80000

typedef struct {
    float *pending;
    int count;
    int capacity;
    int block;
} DnnState;

void *kyDNN1_Open(void)
{
    DnnState *s = calloc(1, sizeof(DnnState));
    return s;
}

void kyDNN1_Close(void *buf)
{
    DnnState *s = buf;
    if (s == NULL) {
        return;
    }
    free(s->pending);
    free(s);
}

int kyDNN1_preProcess(void *buf, float *inputBuffer, int inlen, float *outputByReference)
{
    DnnState *s = buf;
    int n;
    if (s == NULL || outputByReference == NULL || inlen < 0 || (inlen > 0 && inputBuffer == NULL)) {
        return -1;
    }
    if (s->count + inlen > s->capacity) {
        int cap = s->capacity > 0 ? s->capacity : BLOCK;
        float *p;
        while (cap < s->count + inlen) {
            cap *= 2;
        }
        p = realloc(s->pending, (size_t) cap * sizeof(float));
        if (p == NULL) {
            return -1;
        }
        s->pending = p;
        s->capacity = cap;
    }
    if (inlen > 0) {
        memcpy(s->pending + s->count, inputBuffer, (size_t) inlen * sizeof(float));
        s->count += inlen;
    }
    if (s->count >= BLOCK) {
        n = BLOCK;
    } else if (inlen == 0 && s->count > 0) {
        n = s->count;
    } else {
        return 0;
    }
    memcpy(outputByReference, s->pending, (size_t) n * sizeof(float));
    if (n < BLOCK) {
        memset(outputByReference + n, 0, (size_t) (BLOCK - n) * sizeof(float));
    }
    s->count -= n;
    memmove(s->pending, s->pending + n, (size_t) s->count * sizeof(float));
    s->block = n;
    return n;
}

int kyDNN1_postProcess(void *buf, float *inputBuffer, float *outputByReference)
{
    DnnState *s = buf;
    int n;
    if (s == NULL || inputBuffer == NULL || outputByReference == NULL) {
        return -1;
    }
    n = s->block;
    memcpy(outputByReference, inputBuffer, (size_t) n * sizeof(float));
    s->block = 0;
    return n;
}

int kyDNN1_GetVersion(void *buf)
{
    (void) buf;
    return 1;
}
