package com.prirabex.voicegames.voip;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Voice-message codec: iLBC in its 20 ms mode, 160 samples of 16-bit little-endian 8 kHz PCM
 * (320 bytes) to one 38-byte frame and back. It hands on to libjitsi's pure-Java iLBC, whose
 * coder classes are package-private, so they are reached by reflection.
 */
public class iLBC {
  private static final String ILBC_PACKAGE = "org.jitsi.impl.neomedia.codec.audio.ilbc.";
  private static final int MODE_20MS = 20;
  private static final int FRAME_SAMPLES = 160;
  private static final int FRAME_BYTES = 38;
  /** ilbc_constants.BLOCKL_MAX: the decoder writes up to one 30 ms block. */
  private static final int MAX_BLOCK_SAMPLES = 240;
  /** iLBC_decode mode 1 decodes the frame; 0 would conceal a lost one. */
  private static final int DECODE_NORMAL = 1;

  private static Constructor<?> encoderNew;
  private static Constructor<?> decoderNew;
  private static Constructor<?> bitstreamNew;
  private static Method encodeMethod;
  private static Method decodeMethod;

  private Object encoder;
  private Object decoder;

  private static synchronized void bind() throws ReflectiveOperationException {
    if (bitstreamNew != null) {
      return;
    }
    ClassLoader loader = iLBC.class.getClassLoader();
    Class<?> encoderClass = Class.forName(ILBC_PACKAGE + "ilbc_encoder", true, loader);
    Class<?> decoderClass = Class.forName(ILBC_PACKAGE + "ilbc_decoder", true, loader);
    Class<?> bitstreamClass = Class.forName(ILBC_PACKAGE + "bitstream", true, loader);
    encoderNew = encoderClass.getDeclaredConstructor(int.class);
    decoderNew = decoderClass.getDeclaredConstructor(int.class, int.class);
    encodeMethod = encoderClass.getDeclaredMethod("iLBC_encode", bitstreamClass, float[].class);
    decodeMethod = decoderClass.getDeclaredMethod("iLBC_decode", float[].class, bitstreamClass, int.class);
    encoderNew.setAccessible(true);
    decoderNew.setAccessible(true);
    encodeMethod.setAccessible(true);
    decodeMethod.setAccessible(true);
    Constructor<?> bitstream = bitstreamClass.getDeclaredConstructor(byte[].class, int.class, int.class);
    bitstream.setAccessible(true);
    bitstreamNew = bitstream;
  }

  private static RuntimeException failure(ReflectiveOperationException e) {
    if (e instanceof InvocationTargetException && e.getCause() instanceof RuntimeException) {
      return (RuntimeException) e.getCause();
    }
    return new IllegalStateException("iLBC", e);
  }

  public int EncoderInit() {
    try {
      bind();
      encoder = encoderNew.newInstance(MODE_20MS);
      return 0;
    } catch (ReflectiveOperationException e) {
      throw failure(e);
    }
  }

  /** Encodes 320 bytes of PCM into one 38-byte frame; returns the frame length. */
  public int Encoder(byte[] pcm, byte[] out) {
    float[] block = new float[FRAME_SAMPLES];
    for (int i = 0; i < FRAME_SAMPLES; i++) {
      block[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }
    try {
      encodeMethod.invoke(encoder, bitstreamNew.newInstance(out, 0, FRAME_BYTES), block);
    } catch (ReflectiveOperationException e) {
      throw failure(e);
    }
    return FRAME_BYTES;
  }

  public int EncoderFree() {
    encoder = null;
    return 0;
  }

  public int DecoderInit() {
    try {
      bind();
      decoder = decoderNew.newInstance(MODE_20MS, 1);
      return 0;
    } catch (ReflectiveOperationException e) {
      throw failure(e);
    }
  }

  /** Decodes one 38-byte frame into 320 bytes of PCM; returns the number of samples. */
  public int Decoder20ms(byte[] in, byte[] pcm) {
    float[] block = new float[MAX_BLOCK_SAMPLES];
    try {
      decodeMethod.invoke(decoder, block, bitstreamNew.newInstance(in, 0, FRAME_BYTES), DECODE_NORMAL);
    } catch (ReflectiveOperationException e) {
      throw failure(e);
    }
    for (int i = 0; i < FRAME_SAMPLES; i++) {
      int v = Math.round(Math.max(-32768f, Math.min(32767f, block[i])));
      pcm[2 * i] = (byte) v;
      pcm[2 * i + 1] = (byte) (v >> 8);
    }
    return FRAME_SAMPLES;
  }

  public int DecoderFree() {
    decoder = null;
    return 0;
  }
}
