package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.util.TSSystem;

/**
 * Orientation - simple segment "orientation": horizontal, vertical, and undefined;
 */
public class Orientation {
	public static final int UNDEFINED= -1;
	public static final int HORIZONTAL= 0;
	public static final int VERTICAL= 1;

	/**
	 * Orientation value - Horizontal(0) / Vertical(1) / Undefined(-1).
	 * 
	 * @see Orientation#UNDEFINED
	 * @see Orientation#HORIZONTAL
	 * @see Orientation#VERTICAL
	 */
	int value;
	
	public Orientation(){ 
		value= UNDEFINED;
	}
	
	public Orientation(int val){
		value=val;
	}
	
	/**
	 * Check if two points form vertical oriented segment.
	 * 
	 * @param pnt1
	 *            Input First point.
	 * @param pnt2
	 *            Input Second point.
	 * @return true - if pair of points forms vertical oriented segment, false - otherwise.
	 */
	public final static boolean isVerticalPair(TSConstPoint pnt1, TSConstPoint pnt2) {
		TSSystem.tsAssert( pnt1 != null , "input point1 null.");
		TSSystem.tsAssert( pnt2 != null , "input point2 null.");
		// True for the same X with a different Y. Identical points are neither a vertical nor a
		// horizontal pair. A null point trips the assertion and yields false.
		return ( pnt1 != null && pnt2 != null && pnt1.getX() == pnt2.getX() && pnt1.getY() != pnt2.getY() );

	}


	public final boolean isVertical() {
		return (value == VERTICAL);
	}

	/**
	 * Check if two points form horizontal oriented segment.
	 * 
	 * @param p1
	 *            Input First point.
	 * @param p2
	 *            Input Second point.
	 * @return true - if pair of points forms horizontal oriented segment, false - otherwise.
	 */
	public final static boolean isHorizontalPair(TSConstPoint p1, TSConstPoint p2) {
		TSSystem.tsAssert( p1 != null, "input point1 null.");
		TSSystem.tsAssert( p2 != null, "input point2 null.");
		// True for the same Y with a different X. A null point trips the assertion and yields
		// false.
		return ( p1 != null && p2 != null && p1.getX() != p2.getX() && p1.getY() == p2.getY() );
	}


	public final boolean isHorizontal() {
		return (value == HORIZONTAL);
	}


	public final boolean isSameOrientation(Orientation other) {
		return value == other.value;
	}
	
	public final boolean isOriented() {
		return (value == VERTICAL || value == HORIZONTAL);
	}


	public final void setValue(int val){
		value=val;
	}
	
	public final void flip() {
		// UNDEFINED is kept. VERTICAL becomes HORIZONTAL, and any other value becomes VERTICAL.
		if (value != UNDEFINED) {
			if (value == VERTICAL) value= HORIZONTAL;
			else value= VERTICAL;
		}
	}

	// Orientation values
	// ------------------------------------------------------------------------------------------
	/**
	 * Check whether the pair of points forms a horizontal or vertical oriented segment.
	 * 
	 * @param p1
	 *            First point.
	 * @param p2
	 *            Second point.
	 * @return true if given pair of points is axis-aligned.
	 */
	public final boolean isAxisAligned(TSConstPoint p1, TSConstPoint p2) {
		// Ignores this instance's own value.
		return isVerticalPair(p1, p2) || isHorizontalPair(p1, p2);
	}


	/**
	 * Check if value corresponds to orientation types.
	 * 
	 * @param o
	 *            input orientation value.
	 * @return true if given orientation value corresponds.
	 */
	public final static boolean isAxisValue(int o) {
		return o == VERTICAL || o == HORIZONTAL;
	}


	public void print(boolean newline) {
		System.out.print("Orien ");
		// A value that is not oriented prints only the "Orien " prefix.
		if (isOriented()) {
			if (value == HORIZONTAL) {
				System.out.print("H");
			} else if (value == VERTICAL) {
				System.out.print("V");
			} else if (value == UNDEFINED) {
				System.out.print("UNDEF");
			} else {
				System.out.print("NOT VALID");
			}
		}
		if (newline) System.out.println("");
	}

}
