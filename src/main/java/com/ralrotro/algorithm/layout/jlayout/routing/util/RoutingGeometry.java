package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSPoint;
import com.ralrotro.util.TSSystem;

/**
 * Contains general geometric utilities that are used by some routing tools.
 */
public class RoutingGeometry {

    // Disallow instantiation
    private RoutingGeometry() { }

    // number of edge directions
    private static final int DIRECTIONS = 4;

    public static final int SIGN_BACKWARD = -1;

    public static final int SIGN_NONE =  0;

    public static final int SIGN_FORWARD =  1;

    public static final int QUARTER_TWO   = 2;
    public static final int QUARTER_THREE = 3;
    
    public static final int ORIENT_0 = 0;
    public static final int ORIENT_1 = 1;
    public static final int ORIENT_2 = 2; 
    public static final int ORIENT_3 = 3;

    public static final int SIDE_0 = 0;
    public static final int SIDE_1 = 1;
    public static final int SIDE_2 = 2;
    public static final int SIDE_3 = 3;

    public static final int BIT_0 = 0;
    public static final int BIT_1 = 1;

    public static final int ZERO_STATE =  0;
    public static final int NEG_STATE  = -1;
    public static final int POS_STATE  =  1;

    public static final int NEG_STEP = -1;
    public static final int POS_STEP =  1;

    public static final int NEG_DIR = -1;
    public static final int POS_DIR =  1;

    public static final int ZERO_FLAG =  0;

    public static final int ZERO_KIND = 0;
    public static final int ONE_KIND  = 1;
    public static final int KIND_ONE  = 1;
    public static final int KIND_TWO  = 2;
    public static final int KIND_TWO_ALT = 2;
    public static final int KIND_THREE = 3;

    /**
     * Finds the lowest double value (rounded to a power of 2) that is greater
     * than <code>value</code>.
     * 
     * @param value The value to find the next largest value for.
     * @return The next largest value.
     */
    public static double ulpUp(double value) {
        // The first loop doubles delta until adding it changes value, which matters for large
        // magnitudes. The second loop halves it while half still changes value. For 1.0, delta
        // ends at 2^-52, because 1.0 + 2^-53 rounds back to 1.0, so the result is the next double
        // above 1.0.
        double delta=1.0;
        while (value+delta == value)
            delta*=2.0;
        while (value+delta/2.0 > value && delta > Double.MIN_VALUE) 
            delta/=2.0;
        return value+delta;
    }

    /**
     * Finds the highest double value (rounded to a power of 2) that is 
     * less than <code>value</code>.
     * 
     * @param value The value to find the next smallest value for.
     * @return The next smallest value.
     */
    public static double ulpDown(double value) {
        // This mirrors ulpUp going downward. For 1.0, delta ends at 2^-53, because 1.0 - 2^-54
        // rounds back to 1.0, so the result is 1 - 2^-53.
        double delta=1.0;
        while (value - delta == value) 
            delta*=2.0;
        while (value-delta/2.0 < value && delta > Double.MIN_VALUE)
            delta/=2.0;
        return value-delta;
    }

    /**
     * Truncates a value to the given range.
     * @param value A value presumably outside the range [<code>min</code>,
     *              <code>max</code>].
     * @param min The minimum bound of the range.
     * @param max The maximum bound of the range.
     * @return The nearest value to <code>value</code> inside the range
     *         [<code>min</code>, <code>max</code>].
     */
    public static double clamp(double value, double min, double max) {
        // Make sure the input range is right
        TSSystem.tsAssert(min <= max);
        // A NaN value passes through both Math calls and comes back as NaN.
        return Math.min(max, Math.max(min, value));
    }

    /**
     * Truncates the point to the rectangle defined by the given bounds.
     * @param point The coordinates.
     * @param minX The first bound for the x coordinate.
     * @param minY The first bound for the y coordinate.
     * @param maxX The second bound for the x coordinate.
     * @param maxY The second bound for the y coordinate.
     */
    public static void clampPoint(TSPoint point,
            double minX, double minY,
            double maxX, double maxY) {
        // Make sure the input rectangle is right for x and y
        TSSystem.tsAssert(minX <= maxX);
        TSSystem.tsAssert(minY <= maxY);

        point.setX(clamp(point.getX(),minX,maxX));
        point.setY(clamp(point.getY(),minY,maxY));
    }

    /**
     * Truncates the point to the given rectangle.
     * @param point The coordinates.
     * @param rect The rectangle.
     */
    public static void clampPointToRect(TSPoint point, TSConstRect rect) {
        // Bottom is passed as minY and top as maxY, so the rectangle must have bottom <= top or
        // the assertion in clampPoint fails.
        clampPoint(point, rect.getLeft(),rect.getBottom(),
                rect.getRight(),rect.getTop());
    }

    /**
     * The direction counter-clockwise from the input direction.
     * @param direction a direction
     * @return <code>direction</code> counter-clockwise.
     */
    public static int nextDirection(int direction) {
        // Directions run 0..3 and the input must not be negative, because Java's % keeps the sign
        // of the dividend. For example, 3 wraps to 0.
        return (direction+1) % DIRECTIONS;
    }

    /**
     * The direction clockwise from the input direction.
     * @param direction a direction
     * @return <code>direction</code> clockwise.
     */
    public static int previousDirection(int direction) {
        // Adding DIRECTIONS keeps the dividend non-negative for direction 0, so 0 maps to 3 rather
        // than -1.
        return (direction+DIRECTIONS-1) % DIRECTIONS;
    }

    /**
     * The direction opposite the given direction.
     * 
     * @param direction Which way you're looking.
     * @return Which way is opposite.
     */
    public static int oppositeDirection(int direction) {
        // 0 maps to 2, 1 to 3, 2 to 0 and 3 to 1.
        return (direction+DIRECTIONS-2) % DIRECTIONS;
    }

    /**
     * NEG_STEP turns clockwise and POS_STEP counter-clockwise. Any other turn value, including 0,
     * returns the direction unchanged.
     */
    public static int turnDirection(int direction, int turn) {
        int targetDirection = direction;

        switch (turn) {
        case NEG_STEP:
            targetDirection = RoutingGeometry.previousDirection(direction);
            break;
        case POS_STEP:
            targetDirection = RoutingGeometry.nextDirection(direction);
            break;
        }
        return targetDirection;
    }

    /**
     * Rotates a point counter-clockwise about the origin by a number of 
     * 90 degree quarter turns.
     * @param quarters The number of quarter turns to rotate.
     * @param point A point to rotate
     */
    public static void rotatePoint(int quarters, TSPoint point) {
        // A null point is ignored.
        if (point == null) {
            return ;
        }
        
        // Depending on the number of quarters, do the relevant rotation
        switch (quarters) {
        case 0:
            // Nothing to do for 0 rotations
            break;
        // (x, y) becomes (-y, x); for example, (1, 0) becomes (0, 1). The old x is held in tmp
        // because setX overwrites it first.
        case 1:
            double tmp=point.getX();
            point.setX(-point.getY());
            point.setY(tmp);
            break;
        case 2:
            point.setX(-point.getX());
            point.setY(-point.getY());
            break;
        // (x, y) becomes (y, -x). This reuses tmp, which is declared in case 1 and shares the
        // switch scope.
        case 3:
            tmp=point.getX();
            point.setX(point.getY());
            point.setY(-tmp);
            break;
        // Any count outside 0..3, including negatives or 4, fails the assertion and leaves the
        // point untouched.
        default:
            TSSystem.tsAssert(false);
            break;
        }
    }

    public static void unrotatePoint(int quarters, TSPoint point) {
        // 4 - quarters maps 1 to 3 and 3 to 1, and 0 stays 0 after % 4. This holds only for
        // quarters in 0..3.
        rotatePoint((4-quarters) % 4, point);
    }

    public static int otherSide(int sign) {
        TSSystem.tsAssert(sign != -1);
        // 0 maps to 1 and 1 maps to 0.
        return (sign+1) % 2;
    }

    public static boolean isLowerSide(int side) {
        // This is true for odd side values; for example, otherSide(1) is 0.
        return otherSide(side) == 0;
    }
    
    public static boolean isBinarySide(int side) {
        if ((side == 1) || (side == 0)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static int negateSign(int sign) {
        int result = sign;
        // Only -1 and 1 are swapped; 0 and any other value come back unchanged.
        if (sign == -1) {
            result = +1;
        } else if (sign == 1) {
            result = -1;
        }
        return result;
    }

    public static int addClampedSign(int sign, int summand) {
        int result = sign+summand;
        // keep the result within [-1, 1]
        if (Math.abs(result) > 1) {
            // Integer division pulls 2 back to 1 and -2 back to -1. This keeps the result in [-1,
            // 1] only when the sum lies in -3..3.
            result /= 2;
        }                  
        return result;     
    }

    public static int subtractDirection(int direction, int drop) {
        // Adding 4 keeps the dividend non-negative for drop up to direction + 4. For example,
        // direction 1 minus 3 gives (1 + 4 - 3) % 4 = 2.
        return (direction+4-drop) % 4;
    }

    public static int addDirection(int direction, int gain) {
        // Adding 4 keeps the dividend non-negative for gain down to -direction - 4. For example, 0
        // plus -1 gives 3.
        return (direction+4+gain) % 4;
    }
}
