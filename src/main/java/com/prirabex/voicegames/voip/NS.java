/*
 * Loads the "ns" native library when the class initializes and exposes its native methods, which
 * take a rate and byte buffers.
 */
package com.prirabex.voicegames.voip;

public class NS {
  static {
    try {
      System.loadLibrary("ns");

    } catch (Exception ex) {
    }
  }

  public native void Init(int rate);

  public native void ProcessRaw(byte[] src, byte[] dst);

  public native void Free();

  public native void Enlarge(byte[] org, byte[] dst, int mEnLargeFactor);

}
