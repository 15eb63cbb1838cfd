/*
 * Plain public holder for a numeric setting's min, max, step, unit text and mNumZeroRep, plus a
 * visible range and mKeepDot that callers may change directly.
 */
package brilelio.fishfinder;

public class SeekNumItem {
    public float mNumMin;
    public float mNumMax;
    public float mNumStep;
    public String mNumUnit;
    public String mNumZeroRep;

    public float mVisableMin;
    public float mVisableMax;
    public int mKeepDot;

    public SeekNumItem(float numMin, float numMax, float numStep, String numUnit, String numZeroRep)
    {
        mNumMin = numMin;
        mNumMax = numMax;
        mNumStep = numStep;
        mNumUnit = numUnit;
        mNumZeroRep = numZeroRep;

        // The visible range starts as the full range, and mKeepDot starts at 0.
        mVisableMin = mNumMin;
        mVisableMax = mNumMax;
        mKeepDot = 0;
    }
}
