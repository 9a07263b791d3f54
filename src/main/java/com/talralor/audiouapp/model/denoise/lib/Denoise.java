/*
 * Routes little-endian 16-bit PCM audio through native processors loaded via JNA, chosen by an
 * integer mode. A caller gets a handle from open for a mode, may tune it with setLevel or
 * setParams, feeds fixed-size frames through process, effect or agc, and releases it with close
 * using the same mode; that Pointer is the only state and the caller holds it. Samples are turned
 * into floats either scaled to [-1, 1) or kept at raw sample scale before each native call, and
 * converted back afterwards. AIProcess pairs native DNN pre- and post-processing with a PyTorch
 * module on 80000-sample blocks.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.talralor.library.utils.L;
import com.talralor.library.utils.UIUtils;
import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.pytorch.IValue;
import org.pytorch.Module;
import org.pytorch.Tensor;

public class Denoise {
    /**
     * Mode codes pick the native library in every dispatcher; a handle from open must be passed
     * back with the same mode, since each mode calls a different library with that handle.
     */
    public final static int MODE_RNN = 1;
    public final static int MODE_CNS = 2;
    public final static int MODE_DSP = 3;
    public final static int MODE_BAM = 4;
    public final static int MODE_EXCITER = 5;
    public final static int MODE_REVERB = 6;
    public final static int MODE_AGC = 7;
    public final static int MODE_AINS = 8;
    public final static int MODE_CUSTOM = 10;
    public final static int MODE_MP3 = 11;

    /**
     * Only RNN, CNS, DSP, BAM, EXCITER and AGC have a version call here; any other mode, including
     * REVERB, AINS, CUSTOM and MP3, throws.
     */
    public static int getVersion(Pointer pMem, int mode) {
        switch (mode) {
            case MODE_RNN:
                return RnnDenoiseNative.INSTANCE.kyRNN1_GetVersion(pMem);
            case MODE_CNS:
                return CnsDenoiseNative.INSTANCE.kyCNS1_GetVersion(pMem);
            case MODE_DSP:
                return DspDenoiseNative.INSTANCE.kyDSP1_GetVersion(pMem);
            case MODE_BAM:
                return BamDenoiseNative.INSTANCE.kyBAM_GetVersion(pMem);
            case MODE_EXCITER:
                return ExciterDenoiseNative.INSTANCE.kyExciter_GetVersion(pMem);
            case MODE_AGC:
                return AgcDenoiseNative.INSTANCE.kyAGC_GetVersion(pMem);
            default:
                throw new RuntimeException("mode:" + mode + "is not supported!");
        }
    }

    /**
     * Returns the native handle or null; an unknown mode falls out of the switch to null rather
     * than throwing, so callers must check for null before using the handle.
     */
    public static Pointer open(int samp_rate, int mode) {
        try {
            switch (mode) {
                case MODE_RNN:
                    return RnnDenoiseNative.INSTANCE.kyRNN1_Open(samp_rate);
                case MODE_CNS:
                    return CnsDenoiseNative.INSTANCE.kyCNS1_Open(samp_rate);
                case MODE_DSP:
                    // DSP is opened at 32000 and AGC, AINS and MP3 at 16000 whatever samp_rate is;
                    // MP3 is opened for two channels.
                    return DspDenoiseNative.INSTANCE.kyDSP1_Open(32000);
                case MODE_BAM:
                    return BamDenoiseNative.INSTANCE.kyBAM_Open(samp_rate, 1);
                case MODE_EXCITER:
                    return ExciterDenoiseNative.INSTANCE.kyExciter_Open(samp_rate, 1);
                case MODE_REVERB:
                    return ReverbDenoiseNative.INSTANCE.kyReverb_Open(samp_rate, 1);
                case MODE_AGC:
                    return AgcDenoiseNative.INSTANCE.kyAGC_Open(16000);
                case MODE_AINS:
                    return AinsDenoiseNative.INSTANCE.kyAiNsInit(16000);
                case MODE_CUSTOM:
                    return DnnDenoiseNative.INSTANCE.kyDNN1_Open();
                case MODE_MP3:
                    return Mp3Native.INSTANCE.kyEncMP3_Open(16000,2);
                default:
                    break;
            }
        }catch (UnsatisfiedLinkError e){
            UIUtils.showToastLong("优化启动失败，请重试"+e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * Frees the handle through the library that created it; each of the ten modes has a close
     * call, and any other value throws without freeing anything.
     */
    public static void close(Pointer pMem, int mode) {

        switch (mode) {
            case MODE_RNN:
                RnnDenoiseNative.INSTANCE.kyRNN1_Close(pMem);
                break;
            case MODE_CNS:
                CnsDenoiseNative.INSTANCE.kyCNS1_Close(pMem);
                break;
            case MODE_DSP:
                DspDenoiseNative.INSTANCE.kyDSP1_Close(pMem);
                break;
            case MODE_BAM:
                BamDenoiseNative.INSTANCE.kyBAM_Close(pMem);
                break;
            case MODE_EXCITER:
                ExciterDenoiseNative.INSTANCE.kyExciter_Close(pMem);
                break;
            case MODE_REVERB:
                ReverbDenoiseNative.INSTANCE.kyReverb_Close(pMem);
                break;
            case MODE_AGC:
                AgcDenoiseNative.INSTANCE.kyAGC_Close(pMem);
                break;
            case MODE_AINS:
                AinsDenoiseNative.INSTANCE.kyAiNsDeInit(pMem);
                break;
            case MODE_CUSTOM:
                DnnDenoiseNative.INSTANCE.kyDNN1_Close(pMem);
                break;
            case MODE_MP3:
                Mp3Native.INSTANCE.kyEncMP3_Close(pMem);
                break;
            default:
                throw new RuntimeException("mode:" + mode + "is not supported!");
        }

    }

    /**
     * Only CNS and DSP forward a level to native code, accepting 0 to 40 and 0 to 24; e.g. level
     * 30 reaches CNS but returns 0 for DSP without a call. Out-of-range levels and the other
     * listed modes return 0, while AINS, CUSTOM and MP3 throw.
     */
    public static int setLevel(Pointer pMem, int level, int mode) {
        switch (mode) {
            case MODE_RNN:
                return 0;
            case MODE_CNS:
                if (level < 0 || level > 40) {
                    return 0;
                } else {
                    return CnsDenoiseNative.INSTANCE.kyCNS1_SetLevel(pMem, level);
                }
            case MODE_DSP:
                if (level < 0 || level > 24) {
                    return 0;
                } else {
                    return DspDenoiseNative.INSTANCE.kyDSP1_SetLevel(pMem, level);
                }
            case MODE_BAM:
                return 0;
            case MODE_EXCITER:
                return 0;
            case MODE_REVERB:
                return 0;
            case MODE_AGC:
                return 0;
            default:
                throw new RuntimeException("mode:" + mode + "is not supported!");
        }
    }

    /**
     * Builds a fixed parameter array per effect mode and changes only a few slots by level before
     * handing it to native code; RNN, CNS, DSP and AGC return 0 without a call, and unlisted modes
     * throw.
     */
    public static int setParams(Pointer pMem, int level, int mode) {
        switch (mode) {
            case MODE_RNN:
                return 0;
            case MODE_CNS:
                return 0;
            case MODE_DSP:
                return 0;
            case MODE_BAM: {
                float[] params = new float[]{0, 0, 20, 10, 10, 150, 0, 20};
                // Index 5 is always overwritten, so its initial 150 never reaches kyBAM_SetParam:
                // level 0 gives 100, level 1 gives 200, any other level, negatives included, 300.
                if (level == 0) {
                    params[5] = 100;
                } else if (level == 1) {
                    params[5] = 200;
                } else {
                    params[5] = 300;
                }
                return BamDenoiseNative.INSTANCE.kyBAM_SetParam(pMem, params);
            }
            case MODE_EXCITER: {
                float[] params = new float[]{0, 0, 20, 8, 0, 3000, 0, 7500};
                // Levels 0 and 1 set indices 5 and 7 to 2000/6000 and 3000/7000; every other level
                // falls to 4000/8000.
                if (level == 0) {
                    params[5] = 2000;
                    params[7] = 6000;
                } else if (level == 1) {
                    params[5] = 3000;
                    params[7] = 7000;
                } else {
                    params[5] = 4000;
                    params[7] = 8000;
                }
                return ExciterDenoiseNative.INSTANCE.kyExciter_SetParam(pMem, params);
            }
            case MODE_REVERB: {
                float[] params = new float[]{
                        1.5f
                        , 5000
                        , 0
                        , 0.5f
                        , -5
                        , 0
                        , 0
                        , 300
                        , 5000
                        , 1
                        , 0};

                // Only levels 0, 1 and 2 change indices 0, 3, 1 and 7; any other level sends the
                // initial array as written, e.g. level 5 keeps 1.5, 0.5, 5000 and 300.
                if (level == 0) {
                    params[0] = 3.5f;
                    params[3] = 0.3f;

                    params[1] = 1000;

                    params[7] = 300;
                } else if (level == 1) {
                    params[0] = 8.5f;
                    params[3] = 0.6f;

                    params[1] = 2000;

                    params[7] = 400;
                } else if (level == 2) {
                    params[0] = 13.5f;
                    params[3] = 0.9f;

                    params[1] = 3000;

                    params[7] = 500;
                }
                return ReverbDenoiseNative.INSTANCE.kyReverb_SetParam(pMem, params);
            }
            case MODE_AGC:
                return 0;
            default:
                throw new RuntimeException("mode:" + mode + "is not supported!");
        }
    }

    /**
     * Runs one frame through the denoiser of the given mode and returns bytes of the same sample
     * count, or encoded MP3 bytes; each denoise mode needs a fixed frame size and reads exactly
     * that many output floats from the native buffer.
     */
    public static byte[] process(Pointer pMem, byte[] pDataIn, int mode) {
        byte[]  result;
        switch (mode) {
            case MODE_RNN: {
                // RNN works at raw sample scale with no division by 32768, so the frame must be
                // 480 samples, i.e. 960 bytes, and output is converted back without rescaling.
                float[] datain = convert16BitToFloat2(pDataIn);
                if(datain.length != 480){
                    throw new RuntimeException("MODE_RNN data length need 480" );
                }
                FloatArrayByReference dataout = new FloatArrayByReference();
                // The native return value is only logged here.
                float state = RnnDenoiseNative.INSTANCE.kyRNN1_Process(pMem, datain, dataout);
                L.i("zgy","kyRNN1_Process"+state);
                result = convert16BitFloatToByte2(dataout.getPointer().getFloatArray(0, 480));
                break;
            }
            case MODE_CNS: {
                // CNS takes 128 samples, i.e. 256 bytes, normalized to [-1, 1).
                float[] datain = convert16BitToFloat(pDataIn);
                if(datain.length != 128){
                    // frames of another length are passed through unchanged
                    return pDataIn;
                }
                FloatArrayByReference dataout = new FloatArrayByReference();
                int state = CnsDenoiseNative.INSTANCE.kyCNS1_Process(pMem, datain, dataout);
                L.i("zgy","kyCNS1_Process"+state);
                result = convert16BitFloatToByte(dataout.getPointer().getFloatArray(0, 128));
                break;

            }
            case MODE_DSP: {
                // DSP needs 320 samples, i.e. 640 bytes, or throws.
                float[] datain = convert16BitToFloat(pDataIn);
                if(datain.length != 320){
                    throw new RuntimeException("MODE_DSP data length need 320" );
                }
                FloatArrayByReference dataout = new FloatArrayByReference();
                int samples = DspDenoiseNative.INSTANCE.kyDSP1_Process(pMem, datain, dataout);
                L.i("zgy","kyDSP1_Process"+samples);
                result = convert16BitFloatToByte(dataout.getPointer().getFloatArray(0, 320));
                break;

            }
            case MODE_AINS:{
                // AINS also takes 128 samples, but unlike CNS a frame of another length throws.
                float[] datain = convert16BitToFloat(pDataIn);
                if(datain.length != 128){
                    throw new RuntimeException("MODE_AINS data length need 128" );
                }
                FloatArrayByReference dataout = new FloatArrayByReference();
                int samples = AinsDenoiseNative.INSTANCE.kyAiNsProcess(pMem,datain,dataout);
                L.i("zgy","kyAiNsProcess"+samples);
                result = convert16BitFloatToByte(dataout.getPointer().getFloatArray(0, 128));
                break;
            }
            case MODE_MP3:{
                float[] datain = convert16BitToFloat(pDataIn);
                FloatArrayByReference dataout = new FloatArrayByReference();
                // Len is half the float count, e.g. a 4096-byte buffer gives 2048 floats and Len
                // 1024, matching the two-channel encoder opened in open; the output capacity
                // passed is 1024.
                int samples = Mp3Native.INSTANCE.kyEncMP3_ProcessF32(pMem,datain,datain.length/2,dataout,1024);
                L.i("zgy","kyEncMP3_Process处理后长度："+samples);
                // The return is the encoded byte count, so the out reference is read as raw bytes;
                // a negative count yields an empty array.
                if(samples > -1){
                    result = dataout.getPointer().getByteArray(0, samples);
                }else {
                    result = new byte[0];
                }

                break;
            }
            default:
                throw new RuntimeException("mode:" + mode + "is not supported!");
        }
        return result;
    }

    /**
     * Runs DNN denoising in three steps: native pre-processing of the normalized samples into a
     * buffer sized for 320000 floats, the PyTorch module on an 80000-sample block, then native
     * post-processing; a failure or out-of-range count returns null.
     */
    public static byte[] AIProcess(Module module,Pointer inputMem,byte[] buffer){

        float[] datain = convert16BitToFloat(buffer);
        FloatArrayByReference inputByReference = new FloatArrayByReference(320*1000);
        // The return is a count or status: -1 is logged as failure, and only 1 to 80000 lets the
        // model run.
        int preProcessState = DnnDenoiseNative.INSTANCE.kyDNN1_preProcess(inputMem,datain, datain.length, inputByReference);

        L.i("zgy","kyDNN1_preProcess处理长度："+datain.length);
        if (preProcessState == -1){
            L.i("zgy","kyDNN1_preProcess处理失败："+preProcessState);
        }else if (preProcessState == 0) {
            L.i("zgy","kyDNN1_preProcess处理结果="+preProcessState);
        }else {

            L.i("zgy","kyDNN1_preProcess处理结果="+preProcessState);
        }

        if(inputMem != null){
            if (preProcessState > 0){
                if (preProcessState <= 80000) {
                    // Always reads 80000 floats, the block size of the model input shape, even
                    // when preProcessState is smaller.
                    float[] floats = inputByReference.getPointer().getFloatArray(0, 80000);
                    byte[] result = null;
                    try {
                        result = githubProcess(module, inputMem, floats);
                    }catch (Exception e){
                        return null;
                    }
                    return result;

                }
            }
        }
        return null;
    }

    /**
     * Wraps the floats as a [1, 80000] tensor, calls module.forward, and takes the second element
     * of the returned tuple as the output signal, so the module must return a tuple of at least
     * two tensors.
     */
    public static byte[] githubProcess(Module module,Pointer inputMem,float[] floats) throws Exception{
        final long[] shape = new long[] { 1, 80000 };
        final Tensor input = Tensor.fromBlob(floats, shape);

        final IValue[] outTuple = module.forward(IValue.from(input)).toTuple();
        final Tensor outputTensor = outTuple[1].toTensor();
        float[] floatTensorArray = outputTensor.getDataAsFloatArray();
        if(inputMem == null){
            return null;
        }
        FloatArrayByReference outByReference = new FloatArrayByReference(320*1000);
        // Post-processing writes into a buffer sized for 320000 floats and returns the number of
        // output samples.
        int postProcessState = DnnDenoiseNative.INSTANCE.kyDNN1_postProcess(inputMem,floatTensorArray, outByReference);

        L.e("zgy","kyDNN1_postProcess处理结果="+postProcessState);
        if(inputMem != null){
            if (postProcessState > 0){
                if (postProcessState <= 80000) {
                    // Only postProcessState floats are read, e.g. 64000 samples give 128000 bytes
                    // after rescaling by 32768 and clamping to the 16-bit range.
                    float[] postDataIn = outByReference.getPointer().getFloatArray(0, postProcessState);
                    return convert16BitFloatToByte(postDataIn);
                }
            }
        }
        return null;
    }


    /**
     * Applies a BAM, EXCITER or REVERB effect to a frame produced by the denoiser of mode; the
     * output length comes from that mode's frame size, not from pDataIn.
     */
    public static byte[] effect(Pointer pMem, byte[] pDataIn,int effectMode,int mode){
        byte[]  result;
        // len follows the frame size of the denoise mode: RNN 480, CNS and AINS 128, DSP 320, any
        // other mode 480; e.g. after DSP the result is 320 samples, 640 bytes.
        int len = 128;
        switch (mode){
            case MODE_RNN:
                len = 480;
                break;
            case MODE_CNS:
                len = 128;
                break;
            case MODE_DSP:
                len = 320;
                break;
            case MODE_AINS:
                len = 128;
                break;
            default:
                len = 480;
                break;
        }
        switch (effectMode) {
            case MODE_BAM: {
                float[] datain = convert16BitToFloat(pDataIn);
                FloatArrayByReference dataout = new FloatArrayByReference();
                // The input sample count goes in as size while len floats are read back; for a DSP
                // frame both are 320.
                int state = BamDenoiseNative.INSTANCE.kyBAM_Process(pMem, datain, dataout, datain.length);
                L.i("zgy","kyBAM_Process"+state);
                result = convert16BitFloatToByte(dataout.getPointer().getFloatArray(0, len));
                break;
            }
            case MODE_EXCITER: {

                float[] datain = convert16BitToFloat(pDataIn);
                FloatArrayByReference dataout = new FloatArrayByReference();
                int state = ExciterDenoiseNative.INSTANCE.kyExciter_Process(pMem, datain, dataout, datain.length);
                L.i("zgy","kyExciter_Process"+state);
                result = convert16BitFloatToByte(dataout.getPointer().getFloatArray(0, len));
                break;
            }

            case MODE_REVERB: {
                float[] datain = convert16BitToFloat(pDataIn);
                FloatArrayByReference dataout = new FloatArrayByReference();
                int state = ReverbDenoiseNative.INSTANCE.kyReverb_Process(pMem, datain, dataout, datain.length);
                L.i("zgy","kyExciter_Process"+state);
                result = convert16BitFloatToByte(dataout.getPointer().getFloatArray(0, len));
                break;
            }
            default:
                throw new RuntimeException("effect:" + effectMode + "is not supported!");
        }
        return result;
    }

    /**
     * Runs gain control on interleaved stereo: processCount is half the float count, so 1280 bytes
     * give 640 floats and 320 frames per channel, and all 640 output floats are read back and
     * converted.
     */
    public static byte[] agc(Pointer pMem,byte[] buffer){

        float[] datain = convert16BitToFloat(buffer);
        FloatArrayByReference dataout = new FloatArrayByReference();
        int state = AgcDenoiseNative.INSTANCE.kyAGC_ProcessStereoB(pMem,datain,dataout,datain.length/2);
        // The native status is cast only for the log line.
        float aFloat = (float) state;
        L.i("agc","kyAGC_Process"+aFloat);
        return convert16BitFloatToByte(dataout.getPointer().getFloatArray(0, datain.length));
    }

    /**
     * Feeds a 480-sample raw-scale frame to the RNN process and reads its return value as a
     * probability, counting the frame as empty below 0.15; the handle must come from open with
     * MODE_RNN, and the output buffer is not read.
     */
    public static boolean isEmptyAudio(Pointer pMem,byte[] buffer){
        float[] datain = convert16BitToFloat2(buffer);
        if(datain.length != 480){
            throw new RuntimeException("MODE_RNN data length need 480 : " + buffer.length);
        }
        FloatArrayByReference dataout = new FloatArrayByReference();
        float probability = RnnDenoiseNative.INSTANCE.kyRNN1_Process(pMem, datain, dataout);
        L.i("zgy","empty："+probability);
        return probability < 0.15;
    }

    /**
     * Reads little-endian 16-bit samples; an odd trailing byte is dropped because the short view
     * covers whole pairs, e.g. bytes 0x01, 0x02 give 513.
     */
    public static short[] byteArrayToShortArray(byte[] byteArray) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
        short[] shortArray = new short[shortBuffer.limit()];
        shortBuffer.get(shortArray);
        return shortArray;
    }

    /**
     * Inverse of byteArrayToShortArray: two little-endian bytes per short, so n shorts give 2n
     * bytes.
     */
    public static byte[] shortArrayToByteArray(short[] shortArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(shortArray.length * 2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.asShortBuffer().put(shortArray);
        return byteBuffer.array();
    }

    /**
     * Scales samples to [-1, 1) by dividing by 32768, e.g. -32768 gives -1.0 and 16384 gives 0.5.
     */
    public static float[] convert16BitToFloat(byte[] original){
        float[] dst = new float[original.length/2];
        short[] shorts = byteArrayToShortArray(original);
        for (int i = 0; i < dst.length; i++) {
            dst[i] = shorts[i] / 32768.0f;
        }
        return dst;
    }

    /**
     * Keeps samples at raw 16-bit scale, e.g. 1000 becomes 1000.0f; only the RNN paths use it.
     */
    public static float[] convert16BitToFloat2(byte[] original){
        float[] dst = new float[original.length/2];
        short[] shorts = byteArrayToShortArray(original);
        for (int i = 0; i < dst.length; i++) {
            dst[i] = shorts[i] / 1.0f;
        }
        return dst;
    }

    /**
     * Multiplies by 32768, truncates toward zero and clamps to the short range, e.g. 1.0 gives
     * 32768, clamped to 32767, and -1.0 gives -32768.
     */
    public static byte[] convert16BitFloatToByte(float[] floats) {
        short[] shorts = new short[floats.length];
        for (int i = 0; i < floats.length; i++) {
            int b = (int)(floats[i] * 32768.0f);
            if (b > Short.MAX_VALUE){
                shorts[i] = Short.MAX_VALUE;
            }else if (b < Short.MIN_VALUE) {
                shorts[i] = Short.MIN_VALUE;
            }else {
                shorts[i] = (short)b;
            }
        }
        return shortArrayToByteArray(shorts);
    }

    /**
     * Counterpart of convert16BitToFloat2: truncates each raw-scale float toward zero and casts it
     * straight to short.
     */
    public static byte[] convert16BitFloatToByte2(float[] floats) {
        short[] shorts = new short[floats.length];
        for (int i = 0; i < floats.length; i++) {
            int b = (int)(floats[i] * 1.0f);
            shorts[i] = (short)b;
        }
        return shortArrayToByteArray(shorts);
    }

}
