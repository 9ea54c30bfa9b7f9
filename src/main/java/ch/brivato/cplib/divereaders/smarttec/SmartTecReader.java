/*
 * Decodes header fields of a SmartTec log binary held in the inherited binary array. Each getter
 * copies 1, 2 or 4 bytes at a fixed offset and decodes them with ByteUtils as unsigned 8, 16 or 32
 * bit, or signed 16 bit, using the byte order ByteUtils applies. The getters share no state beyond
 * the array, so they can be called in any order once setBinary has run. A binary shorter than a
 * field's offset plus length makes System.arraycopy throw an IndexOutOfBoundsException.
 */
package ch.brivato.cplib.divereaders.smarttec;

import ch.brivato.cplib.divereaders.DiveDCReader;
import ch.brivato.cplib.util.ByteUtils;

//////////////////////////////////////////////////////////////////////////
// SmartTecReader                                                       //
//////////////////////////////////////////////////////////////////////////

public class SmartTecReader extends DiveDCReader
{
  /**
   * Bytes 4 to 7 are decoded as unsigned 32 bit and returned as a long, so values above the int
   * range stay positive.
   */
  public long getSize()
  {
    byte[] b = new byte[4];
    System.arraycopy(binary, 4, b, 0, 4);
    return ByteUtils.ByteToU32(b);
  }

  /**
   * Bytes 8 to 11 are read as unsigned; SmartTecFactory treats this value as half seconds when
   * building start and end times.
   */
  public long getImmersion()
  {
    byte[] b = new byte[4];
    System.arraycopy(binary, 8, b, 0, 4);
    return ByteUtils.ByteToU32(b);
  }

  /**
   * A single byte at offset 16 is widened to short so values 128 to 255 stay positive.
   */
  public short getWarnings()
  {
    byte[] b = new byte[1];
    System.arraycopy(binary, 16, b, 0, 1);
    return ByteUtils.ByteToU8(b[0]);
  }

  public short getMBLevel()
  {
    byte[] b = new byte[1];
    System.arraycopy(binary, 17, b, 0, 1);
    return ByteUtils.ByteToU8(b[0]);
  }

  public int getMaxDepth()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 18, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getDiveTime()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 20, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * This is the only signed field among 18 to 24, so below-zero readings decode correctly; the
   * factory divides it by 10.
   */
  public short getMinTemperature()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 22, b, 0, 2);
    return ByteUtils.ByteToS16(b);
  }

  /**
   * The three O2 mixtures sit at 28, 30 and 32. The factory treats 0 as an unused tank.
   */
  public int getO2Mixture()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 28, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * Offset 24 lies between the temperature at 22 and the CNS value at 26, even though the getters
   * are not in offset order.
   */
  public int getInterval()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 24, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getCnsO2After()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 26, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * SmartTecFactory maps 0 to 3 onto altitude types and treats any other value as Low.
   */
  public int getAltitudeClass()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 56, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getPPO2Limit()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 58, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getDepthLimit()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 48, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public short getDecoTemperature()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 78, b, 0, 2);
    return ByteUtils.ByteToS16(b);
  }

  public int getDesatBefore()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 80, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getNoFlyBefore()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 82, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * A bit-flag word at 90; SmartTecFactory tests the gauge bit in it and passes it along for
   * salt-water depth adjustment.
   */
  public int getDiveSettings()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 90, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * Tank start and end pressures alternate from 34 to 44, one pair per tank. The factory divides
   * them by 128 to get bar.
   */
  public int getTankStartPressure()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 34, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getTankEndPressure()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 36, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getTankWarning()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 50, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

    public int getTankReserve()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 52, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getWorkSensitivity()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 54, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * User limits for tanks 1 to 3 are at 64, 66 and 68. These are separate from the limits read at
   * 58, 60 and 62.
   */
  public int getPPO2UserLimit()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 64, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * Tank pairing addresses occupy 70, 72 and 74, one per tank.
   */
  public int getPairingAddressTank(){
    byte[] b = new byte[2];
    System.arraycopy(binary, 70, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getO2Mixture2()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 30, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getO2Mixture3()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 32, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getTankStartPressure2()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 38, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getTankEndPressure2()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 40, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getTankStartPressure3()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 42, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getTankEndPressure3()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 44, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  /**
   * A single unsigned byte at offset 46, between the tank 3 end pressure at 44 and the depth limit
   * at 48.
   */
  public short getSafetyStopTimer()
  {
    byte[] b = new byte[1];
    System.arraycopy(binary, 46, b, 0, 1);
    return ByteUtils.ByteToU8(b[0]);
  }

  public int getPPO2Limit2()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 60, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getPPO2Limit3()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 62, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getPPO2UserLimit2()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 66, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getPPO2UserLimit3()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 68, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getPairingAddressTank2()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 72, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

  public int getPairingAddressTank3()
  {
    byte[] b = new byte[2];
    System.arraycopy(binary, 74, b, 0, 2);
    return ByteUtils.ByteToU16(b);
  }

}
