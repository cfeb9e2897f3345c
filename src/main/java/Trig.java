/**
 * Fixed-point trigonometry in whole degrees, scaled by TRIG_SCALE and built on a quarter-wave sine
 * table, plus slope tests against triangular boxes and projection of a distance along an angle.
 * sin and cos fold any non-negative angle into 0 to 90 and set the sign; tan and absTanScaled
 * build on them. The triangle tests use these ratios to compare a point's distance from a sloped
 * edge with the run or rise that the slope allows at that point, and projectX and projectY turn a
 * distance and angle into coordinates.
 */
public final class Trig {
    private static final int TRIG_SCALE = 10000;
    /**
     * Sine of each whole degree from 0 to 90 times 10000, so index 30 gives 5000 and index 90
     * gives 10000; sin and cos read it for every quadrant.
     */
    private static int[] sineTable={0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923,
                    3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 5000, 5150, 5299, 5446,
                    5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547,
                    7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063,
                    9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876,
                    9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998, 10000};
    
    public Trig()
    {
    }
    
    /**
     * Example: 210 keeps 210 as the full-turn angle and 30 as the half-turn angle, reads 5000 and
     * negates it because 210 is at least 180, giving -5000. A negative angle indexes the table out
     * of range and throws.
     */
    private static int sin(final int angle)
    {
        int nHelpAngle;
        
        if (angle >= 360)
        {
            nHelpAngle = angle % 360;
        }
        else
        {
            nHelpAngle = angle;
        }
        
        int nTmpAngle;
        
        if (angle>=180)
        {
            nTmpAngle = angle % 180;
        }
        else
        {
            nTmpAngle=angle;
        }
        
        // Mirrors around 90, so 120 reads the entry for 60.
        if(nTmpAngle > 90)
            nTmpAngle = 180 - nTmpAngle;
        
        int nFraction = sineTable[nTmpAngle];
            
        if(nHelpAngle >= 180)
            nFraction = -nFraction;
        
        return(nFraction);
    }
    
   
   
    /**
     * Example: 120 becomes index 30, reads 5000 and is negated because the half-turn angle passes
     * 90, giving -5000. For 300 the half-turn angle is 120, giving -5000, which flips again
     * because 300 is at least 180, giving 5000.
     */
    private static int cos(final int angle)
    {
        int nHelpAngle;
        
        if(angle >=360)
        {
            nHelpAngle=angle%360;
        }
        else
        {
            nHelpAngle = angle;
        }
        int nTmpAngle ;
        
        if(angle>=180)
        {
            nTmpAngle=angle%180;
        }
        else
        {
            nTmpAngle=angle;
        }
        int nIndex;
        if(nTmpAngle>90)
        {
            nIndex=nTmpAngle-90;
        }
        else
        {
            nIndex=90-nTmpAngle;
        }
            
        int nFraction = sineTable[nIndex];
            
        if(nTmpAngle>90)
        {
            nFraction=-nFraction;
        }
        if(nHelpAngle>=180)
        {
            nFraction = -nFraction;
        }
        return (nFraction);
    }
    
    /**
     * The result stays scaled by 10000: tan 45 is 7071 * 10000 / 7071 = 10000. At 90 or 270 cos
     * reads sineTable[0], which is 0, so the division throws ArithmeticException, which the
     * triangle tests catch before returning true.
     */
    private static int tan(final int angle)
    {
        int nTan = sin(angle) * TRIG_SCALE / cos(angle);
        return (nTan);
    }
    
    /**
     * The result is the length times the slope, still scaled by 10000, so callers divide by
     * TRIG_SCALE. Example: 45 degrees and length 40 give 400000, which is 40 after division.
     */
    private static int absTanScaled(final int aAngle, final int scale)
    {
        int nTanAbs = Math.abs(tan(aAngle))  * scale;
        return (nTanAbs);
    }
    
    /**
     * Box layout: x, y, length at index 2, angle at index 4, orientation at index 5. Returns false
     * when the point falls inside the sloped region chosen by the orientation, and true otherwise,
     * including for a null box, an unknown orientation or an exception.
     */
    static boolean isVertCollideTriangle(final int x, final int y, final int[] aBox)
    {
        if(aBox == null)
            return true;
        
        try{
            int startX = aBox[0];
            int startY = aBox[1];
            int hypotenuseLength = aBox[2];
            int rotationAngle = aBox[4];
            int orientation = aBox[5];
            absTanScaled(rotationAngle, hypotenuseLength);
            switch(orientation)
            {
                case 0:
                {
                    int k = Math.abs(tan(rotationAngle));
                    int l = Math.abs(startY - y);
                    // l * 10000 / k is the run the slope allows at vertical distance l. Example:
                    // 45 degrees, startY 100 and y 130 give l 30 and an allowed run of 30, so any
                    // x from startX to startX + 30 returns false.
                    int requiredDistance = Math.abs((l * TRIG_SCALE) / k);
                    if (((x >= startX) && (x <= (startX + hypotenuseLength)) && (x - startX) <= requiredDistance) && (y > startY))
                        return false;
                    else
                        return true;
                }
                
                case 1:
                {
                    // The slope's full rise over the length; the vertical distance is taken from
                    // startY plus this rise, and x gets 20 of slack.
                    int index = absTanScaled(rotationAngle, hypotenuseLength) / TRIG_SCALE;
                    int k = Math.abs(tan(rotationAngle));
                    int l = Math.abs((startY + index) - y);
                    int requiredDistance = Math.abs((l * TRIG_SCALE) / k);
                    if (x >= startX && ((x - startX) - 20) <= requiredDistance && y>startY)
                        return false;
                    else
                        return true;	
                }
                
                case 2:
                {
                    int k = Math.abs(tan(rotationAngle));
                    int l = Math.abs(startY - y);
                    int requiredDistance = Math.abs((l * TRIG_SCALE) / k);
                    // Mirror of case 0: the run is measured back from the right end, startX +
                    // length.
                    if (((x >= startX) && (x <= (startX + hypotenuseLength)) && ((startX + hypotenuseLength) - x) <= requiredDistance) && (y > startY))
                        return false;
                    else
                        return true;
                }
                
                case 3:
                {
                    int scaledDistance = absTanScaled(rotationAngle, hypotenuseLength) / TRIG_SCALE;
                    int k = Math.abs(tan(rotationAngle));
                    int l = Math.abs(scaledDistance - (y - startY));
                    int requiredDistance = Math.abs((l * TRIG_SCALE) / k);
                    // Also measured from the right end, with an offset of 30, while the vertical
                    // distance is taken against the full rise.
                    int diff = Math.abs(hypotenuseLength - ((x - startX) + 30));
                    if (((x >= startX) && (x <= (startX + hypotenuseLength)) && diff <= requiredDistance) && (y > startY))
                        return false;
                    else
                        return true;
                }
                
                default:
                    break;			    
            }
            return true;
	
        }catch(Exception ex)
        {
            System.out.println(" isCollidTriangle : "+ex);
        }
        return true;		
    }
    
    /**
     * Same box layout and return convention as isVertCollideTriangle, but tests the vertical gap
     * from the slope, using the rise p * tan over a horizontal distance p.
     */
    static boolean isHorCollideTriangle(final int x, final int y, final int[] aBox)
    {
        if(aBox == null)
        {
            return true;
        }
        try{
            int startX = aBox[0];
            int startY = aBox[1];
            int rotationAngle = aBox[4];
            int halfWidth = aBox[2];
            int orientation = aBox[5];
	    
            switch(orientation)
            {
                case 0:
                {
                    int k = Math.abs(tan(rotationAngle));
                    int qq = absTanScaled(rotationAngle, halfWidth) / TRIG_SCALE;
                    int p = Math.abs(halfWidth - (x - startX));
                    // Example: 45 degrees, length 40 and x at startX + 10 give p 30 and an allowed
                    // 30; qq is 40, so y must lie from startY + 1 to startY + 40 with its distance
                    // from startY within 30 of 40.
                    int requiredDistance = (p * k) / TRIG_SCALE;
                    int l = Math.abs(qq - Math.abs(y - startY));
                    if ((x >= startX && x <= (startX + halfWidth) && l <= requiredDistance) && (y > startY) && y <= (startY + qq))
                        return false;
                    else
                        return true;
		    
                }
                
                case 1:
                {
                    int k = Math.abs(tan(rotationAngle));
                    int qq = absTanScaled(rotationAngle, halfWidth) / TRIG_SCALE;
                    int p = Math.abs(halfWidth - (x - startX));
                    int requiredDistance = (p * k) / TRIG_SCALE;
                    int l = Math.abs((y - startY) - 20);
                    if ((x >= startX && x <= (startX + halfWidth) && l <= requiredDistance) && (y > startY) && y <= (startY + qq))
                        return false;
                    else
                        return true;
                }
                
                case 2:
                {
                    // The cotangent, still scaled by 10000; at 0 or 180 degrees sin is 0, the
                    // division throws and true is returned.
                    int k = cos(rotationAngle) * TRIG_SCALE / sin(rotationAngle);
                    int l = Math.abs(startX - x);
                    int requiredDistance = Math.abs((l * TRIG_SCALE) / k);		    
                    int qq = ((startY + absTanScaled(rotationAngle, halfWidth) / TRIG_SCALE) - y);
                    if (((x >= startX && x <= (startX + halfWidth))) && (qq <= requiredDistance))
                        return false;
                    else
                        return true;
                }
                
                case 3:
                {
                    int qq = absTanScaled(rotationAngle, halfWidth) / TRIG_SCALE;
                    int k = Math.abs(tan(rotationAngle));
                    int l = Math.abs(startX - x);
                    int p = Math.abs((l * k) / TRIG_SCALE);
                    int requiredDistance = Math.abs(p);		    
                    int qqq = Math.abs((y - startY) - 20);
                    // y must lie strictly between startY and startY plus the rise, and its
                    // distance is measured from 20 below startY.
                    if (((x >= startX) && (x <= (startX + halfWidth))) && qqq <= requiredDistance && (y > startY && y < (startY + qq)))
                        return false;
                    else
                        return true;
                 }
            }
        }catch(Exception ex)
        {
            System.out.println("isHorCollidTriangle er:"+ex);
        }
        return true;	
    }
    
    /**
     * Example: distance 10, unit 2 and angle 60 give 10 * 5000 * 2 / 10000 = 10 added to startX.
     */
    static int projectX(final int distance, final int unit, final int angle, final int startX)
    {
        int result = (distance * cos(angle) * unit) / TRIG_SCALE + startX;
        return (result);
    }
    
    
    /**
     * Unlike projectX, unit squared is subtracted. Example: distance 10, unit 2 and angle 30 give
     * 10 - 4 = 6 added to startY.
     */
    static int projectY(final int distance, final int unit, final int angle, final int startY)
    {
        int result = ((distance * sin(angle) * unit) / TRIG_SCALE) - (unit * unit) + startY; 
        return (result);
    }
    
    
}
