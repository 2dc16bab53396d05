package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSPoint;

/**
 * This class defines Direction and a set of different direction routines.
 * We use coordinate system (x - convenient to draw horizontal,
 * y - convenient to draw vertical coordinates) everywhere.
 */
public class Direction
{
	int code;

	/**
	 * Valid codes are 0..3 in the order BT, LR, TB, RL. SegmentCycle uses the code directly as a
	 * side index, so these values and their order must stay as they are. Any code outside 0..3
	 * fails isValid, just as UNDEFINED does.
	 */
	public static final int UNDEFINED= -1;
	/// Direction routines from this module make a big use of "ts_ortswapXY" concept: using rotation, and/or mirror,
	//  they present each problem either to horizontal or vertical form, process it, and return to it's
	//  original representation(coordinate system and it's origin).

	/// Bottom => Top.
	public static final int BOTTOM_TO_TOP= 0;

	/// Left => Right.
	public static final int LEFT_TO_RIGHT= 1;

	/// Top => Bottom.
	public static final int TOP_TO_BOTTOM= 2;

	/// Right => Left.
	public static final int RIGHT_TO_LEFT= 3;

	/**
	 * No validation is done: an out-of-range code behaves as undefined.
	 */
	public Direction(int dir)
	{
		code= dir;
	}

	// Simple copy constructor - cheaper than complex setting
	public Direction(Direction other)
	{
		// Copies only the code, so later changes to one instance do not affect the other.
		code= other.code;
	}


	public final boolean isVertical()
	{
		return (code == BOTTOM_TO_TOP || code == TOP_TO_BOTTOM);
	}

	public final boolean isHorizontal()
	{
		return (code == LEFT_TO_RIGHT || code == RIGHT_TO_LEFT);
	}

	public final boolean isValid()
	{
		return isVertical() || isHorizontal();
	}

	public final boolean isIncreasing()
	{
		return (code == LEFT_TO_RIGHT || code == BOTTOM_TO_TOP); // LR && BT
	}

	public final boolean isDecreasing()
	{
		return (code == RIGHT_TO_LEFT || code == TOP_TO_BOTTOM); // RL && TB
	}

	public final Orientation toOrientation()
	{
		// A new Orientation is returned on every call.
		Orientation orient=new Orientation();
		if (isVertical()) {
			orient.setValue(Orientation.VERTICAL);
		} else if(isHorizontal()) {
			orient.setValue(Orientation.HORIZONTAL);
		} else {
			orient.setValue(Orientation.UNDEFINED);
		}
		return orient;
	}

	/**
	 * use carefully, it doesn't check the validity of input code
	 */
	public final void setCode(int dir)
	{
		code= dir;
	}

	public final static Direction fromPoints(TSConstPoint p1, TSConstPoint p2)
	{
		Direction dir= new Direction(UNDEFINED);
		// The two pair tests are mutually exclusive. Both are false for identical or diagonal
		// points, which leaves UNDEFINED. Example: (0,5)->(0,2) gives TOP_TO_BOTTOM.
		boolean vertical= Orientation.isVerticalPair(p1, p2);
		if (vertical != Orientation.isHorizontalPair(p1, p2)) { // pair is oriented
			if (vertical) {
				if (p1.getY() < p2.getY()) dir.setCode(BOTTOM_TO_TOP);
				else dir.setCode(TOP_TO_BOTTOM);
			} else {
				if (p1.getX() < p2.getX()) dir.setCode(LEFT_TO_RIGHT);
				else dir.setCode(RIGHT_TO_LEFT);
			}
		} // else valid direction - UNDEFINED
		return dir;
	}

	public final void reverse()
	{
		// An undefined code stays UNDEFINED.
		code= Direction.reverseCode(code);
	}

	// Counter clock wise rotations BT to RL to TB to LR to BT
	// with internal swapping of X and Y axes
	public final void rotateCounterClockwise()
	{
		// Invalid codes are left unchanged. Four calls return to the starting code.
		if (isValid()) {
			switch (code) {
			case BOTTOM_TO_TOP:
				code= RIGHT_TO_LEFT;
				break;
			case LEFT_TO_RIGHT:
				code= BOTTOM_TO_TOP;
				break;
			case TOP_TO_BOTTOM:
				code= LEFT_TO_RIGHT;
				break;
			case RIGHT_TO_LEFT:
				code= TOP_TO_BOTTOM;
				break;
			default:
				break;
			}
		}
	}

	// Clock wise rotation BT to LR to TB to RL to BT
	// with internal swapping of X and Y axes
	public final void rotateClockwise()
	{
		if (isValid()) {
			switch (code) {
			case BOTTOM_TO_TOP:
				code= LEFT_TO_RIGHT;
				break;
			case LEFT_TO_RIGHT:
				code= TOP_TO_BOTTOM;
				break;
			case TOP_TO_BOTTOM:
				code= RIGHT_TO_LEFT;
				break;
			case RIGHT_TO_LEFT:
				code= BOTTOM_TO_TOP;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Transforms the point.
	 *
	 * @param p Point to be transformed.
	 * @return The transformed point .
	 */
	public final TSPoint transformPoint(TSPoint p)
	{
		TSPoint copy= null;
		// A null point yields null.
		if (p != null) copy= transformPointCoords(p.getX(), p.getY());
		return copy;
	}

	/**
	 * Transforms point's coordinates. Approach: if required - rotates the whole
	 * coordinate system clockwise.
	 *
	 * @param x The x-coordinate of the point.
	 * @param y The y-coordinate of the point.
	 * 
	 * @return The transformed point.
	 */
	public final TSPoint transformPointCoords(double x, double y)
	{
		TSPoint transformedPoint= null;
		// Returns null for an invalid direction. Example: (2,3) becomes (-3,2) for LEFT_TO_RIGHT,
		// (-2,-3) for TOP_TO_BOTTOM and (3,-2) for RIGHT_TO_LEFT.
		if (isValid()) {
			switch (code) {
			case BOTTOM_TO_TOP:
				transformedPoint= new TSPoint(x, y);
				break;
			case LEFT_TO_RIGHT:
				transformedPoint= new TSPoint(-y, x);
				break;
			case TOP_TO_BOTTOM:
				transformedPoint= new TSPoint(-x, -y);
				break;
			case RIGHT_TO_LEFT:
				transformedPoint= new TSPoint(y, -x);
				break;
			default:
				break;
			}
		}

		return transformedPoint;
	}

	public final boolean isSameDirection(Direction other)
	{
		return code == other.code;
	}
	
	public final boolean hasCode(int code)
	{
		return this.code == code;
	}
	
	public final boolean isCompatibleWith( Direction other)
	{
		// False when either direction is undefined.
		return ((isVertical() && other.isVertical())
				|| (isHorizontal() && other.isHorizontal()));
	}

	public final int getCode()
	{ return code; }

	/**
	 * Check whether direction code is increasing(bottom-top or left-right).
	 *
	 * @param code - Direction code which has to be checked;
	 * @return True when direction is increasing, otherwise False.
	 */
	public final static boolean isPositiveCode(int code)
	{
		return (code == BOTTOM_TO_TOP || code == LEFT_TO_RIGHT);
	}

	/**
	 * Check whether direction code is decreasing(top-bottom or right-left).
	 *
	 * @param code - Direction code which has to be checked;
	 * @return True when direction is decreasing, otherwise False.
	 */
	public final static boolean isNegativeCode(int code)
	{
		return (code == RIGHT_TO_LEFT || code == TOP_TO_BOTTOM);
	}

	/**
	 * Reverse direction for code.
	 *
	 * @param code - Direction code which has to be reversed;
	 * @return Reversed direction code or -1 = UNDEFINED for not a segment code.
	 */
	public final static int reverseCode(int code)
	{
		// Any code outside 0..3 yields UNDEFINED.
		int revCode= UNDEFINED;
		switch (code) {
		case BOTTOM_TO_TOP:
			revCode= TOP_TO_BOTTOM;
			break; // BT->TB
		case LEFT_TO_RIGHT:
			revCode= RIGHT_TO_LEFT;
			break; // LR->RL
		case TOP_TO_BOTTOM:
			revCode= BOTTOM_TO_TOP;
			break; // TB->BT
		case RIGHT_TO_LEFT:
			revCode= LEFT_TO_RIGHT;
			break; // RL->LR;
		default:
			break;
		}
		return revCode;
	}

	// Print
	//--------------------------------------------------------------------------------------------
	public void print(boolean newline)
	{
		Direction.printCode(code, newline);
	}

	public static void printCode(int code, boolean newline)
	{
		System.out.print("dir ");
		// An unknown code prints only the "dir " prefix.
		switch (code) {
		case BOTTOM_TO_TOP:
			System.out.print("BT");
			break;
		case LEFT_TO_RIGHT:
			System.out.print("LR");
			break;
		case TOP_TO_BOTTOM:
			System.out.print("TB");
			break;
		case RIGHT_TO_LEFT:
			System.out.print("RL");
			break;
		default:
			break;
		}
		if (newline) System.out.println("");
	}

}
