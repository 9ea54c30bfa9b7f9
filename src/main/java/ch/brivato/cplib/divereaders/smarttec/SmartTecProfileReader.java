/*
 * Extends the SmartZ profile reader so it also keeps per-sample series for tanks 2 and 3. The step
 * override runs the superclass step first and then appends each trend's tank2 and tank3 values n
 * times, so these lists grow sample by sample in step with the inherited series. The getters copy
 * the lists into arrays, scaling tank values by 250, and also expose the inherited tank-used
 * series as bytes.
 */
package ch.brivato.cplib.divereaders.smarttec;

import ch.brivato.cplib.divereaders.ProfileReaderException;
import ch.brivato.cplib.divereaders.smartz.SmartZProfileReader;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////
//SmartTecProfileReader                                                 //
//////////////////////////////////////////////////////////////////////////

public class SmartTecProfileReader extends SmartZProfileReader
{
  //////////////////////////////////////////////////////////////////////////
  // protected members
  //////////////////////////////////////////////////////////////////////////

  protected List<Integer> tank2Trend = new ArrayList<Integer>();
  protected List<Integer> tank3Trend = new ArrayList<Integer>();

  //////////////////////////////////////////////////////////////////////////
  // public methods
  //////////////////////////////////////////////////////////////////////////

  public int[] getTank2Trend()
  {
    // Each stored value is multiplied by 250, so 4 becomes 1000; an empty list gives an empty
    // array.
    int[] ret = new int[tank2Trend.size()];
    for(int i=0; i<ret.length; i++)
    {
      ret[i] = tank2Trend.get(i)*250;
    }
    return ret;
  }

  public int[] getTank3Trend()
  {
    int[] ret = new int[tank3Trend.size()];
    for(int i=0; i<ret.length; i++)
    {
      ret[i] = tank3Trend.get(i)*250;
    }
    return ret;
  }

  /**
   * Adds nothing to the superclass initialisation and does not clear the tank 2 and tank 3 lists.
   */
  @Override
	public void initTrends() throws ProfileReaderException
  {
    super.initTrends();
  }

  //////////////////////////////////////////////////////////////////////////
  // protected methods
  //////////////////////////////////////////////////////////////////////////

  @Override
  protected void step(Trend trend, int n)
  {
    super.step(trend, n);

    // Repeating the append n times keeps one entry per sample, matching the superclass series; an
    // n of 0 adds nothing.
    for(int i=0; i<n; i++)
    {
      tank2Trend.add(trend.tank2);
      tank3Trend.add(trend.tank3);
    }
  }

  public byte[] getTankUsedTrend()
  {
  	int n = tankUsedTrend.size();
  	byte[] ret = new byte[n];
  	// byteValue keeps only the low 8 bits, so values above 127 come out negative and values above
  	// 255 wrap.
  	for(int i=0; i<n; i++) ret[i] = tankUsedTrend.get(i).byteValue();
  	return ret;
  }
  
}
