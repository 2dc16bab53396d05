package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.algorithm.layout.jlayout.routing.separation.SegmentGroup;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.util.TSSystem;

/**
 * RoutingSegment stands for internal (routing) representation of the orthogonal
 * segment, <br>
 * extends OrientedSegment with setters for its geometry, neighbors, container and group.
 */
public class RoutingSegment
		extends OrientedSegment {

	/**
	 * Temporary data
	 */
	public double valueA;
	public double valueB;

	// Construction
	// -------------------------------------------------------------------------------------------
	/**
	 * Creates a simple segment. Direction is not defined in this case.
	 */
	public RoutingSegment() {
		valueA = 0.0;
		valueB = 0.0;
	}


	/**
	 * Initialize segment from given segment start/end points and direction dir. Direction for
	 * connection segment might be derived from points positions. RoutingSegment is degenerated if it's
	 * ends are identical, otherwise it is oriented horizontally or vertically.
	 * 
	 * @param startPoint
	 *        Start point.
	 * @param endPoint
	 *        End point.
	 * @param direction
	 *        Direction, valid for both connector and shape segment.
	 */
	public RoutingSegment(TSConstPoint startPoint, TSConstPoint endPoint, Direction direction) {
		super(startPoint, endPoint, direction);

		// Clears the neighbor links after the superclass constructor has run.
		nextSegment = prevSegment = null;
		valueA = 0.0;
		valueB = 0.0;
	}


	// Sources and targets.
	// ------------------------------------------------------------------------------------------
	/**
	 * Update segment's direction to the given one (without dimensions update).
	 * 
	 * @param dir
	 *        New direction for segment.
	 * @return Updated segment's direction.
	 */
	public final Direction updateDirection(Direction dir) {
		// The same code leaves everything unchanged. An invalid dir trips the assertion and is not
		// stored. A valid dir is stored by reference.
		if (!direction.isSameDirection(dir)) {
			if (dir.isValid()) {
				// if direction have changed - swap start and end positions
				if (!getDirection().isCompatibleWith(dir)) { // from vertical to horizontal
					endPos = fixedPos;
					fixedPos = startPos;
					startPos = endPos;
				} else { // reverse the direction;
					double tempPos = startPos;
					startPos = endPos;
					endPos = tempPos;
				}
				direction = dir;
			} else {
				TSSystem.tsAssert(false, "invalid input direction.");
			}
		}

		return direction;
	}


	// Coordinates get-set methods
	// --------------------------------------------------------------------------------------------
	/**
	 * Set only start position and do not update other redundant data like fixed coordinate.
	 * 
	 * @param pos
	 *        New start position.
	 */
	public final void setStartPos(double pos) {
		startPos = pos;
	}


	/**
	 * Set start point.
	 * 
	 * @param startPoint
	 *        The start point.
	 */
	public final void setStartPoint(TSConstPoint startPoint) {
		// isHorizontal() is true for BT/TB, where start is the Y coordinate and X is the fixed
		// one. Example: BT with (5,1) gives startPos 1, fixedPos 5. An undirected segment is left
		// unchanged.
		if (isHorizontal()) {
			startPos = startPoint.getY();
			fixedPos = startPoint.getX();
		} else { // VERTICAL
			if (isVertical()) {
				fixedPos = startPoint.getY();
				startPos = startPoint.getX();
			}
		}
	}


	public final void setEndPos(double pos) {
		endPos = pos;
	}


	/**
	 * Set end point.
	 * 
	 * @param endPoint
	 *        The end point.
	 */
	public final void setEndPoint(TSConstPoint endPoint) {
		// Same mapping as setStartPoint. fixedPos is overwritten from the end point, so whichever
		// setter runs last decides it.
		if (isHorizontal()) {
			endPos = endPoint.getY();
			fixedPos = endPoint.getX();
		} else { // VERTICAL
			if (isVertical()) {
				fixedPos = endPoint.getY();
				endPos = endPoint.getX();
			}
		}
	}


	public final void setMinPos(double pos) {
		// Example: for a decreasing segment from 9 to 1, setMinPos(0) moves endPos to 0. An
		// undirected segment writes endPos.
		if (isIncreasing()) startPos = pos;
		else endPos = pos;
	}


	public final void setMaxPos(double pos) {
		// An undirected segment writes startPos.
		if (isIncreasing()) endPos = pos;
		else startPos = pos;
	}


	public final double setFixedPos(double pos) {
		fixedPos = pos;
		return pos;
	}


	final RoutingPath setContainer(RoutingPath rp) {
		// Only sets the back reference; the segment is not added to rp here.
		container = rp;
		return rp;
	}


	public final void setGroup(SegmentGroup sg) {
		group = sg;
	}


	public final void setOrder(int ord) {
		order = ord;
	}


	public final void setNextSegment(OrientedSegment next) {
		nextSegment = next;
	}


	public final void setPrevSegment(OrientedSegment prev) {
		prevSegment = prev;
	}


	// Ordering
	// --------------------------------------------------------------------------------------------

	/**
	 * Reverse the direction and swap start and end positions.
	 */
	final void reverse() {
		// The local copy keeps the old start after the field is overwritten. Example: BT 1->9
		// becomes TB 9->1.
		double startPos = this.startPos;
		direction.reverse();
		this.startPos = endPos;
		endPos = startPos;
	}


	/**
	 * Check whether segment direction correspond to it's positions/coordinates. If start and end
	 * positions are equal - function ignores it. If direction differs from the one given by the
	 * positions then direction is reversed.
	 * 
	 * @return True - if direction was reversed. False - otherwise.
	 */
	public final boolean normalizeDirection() {
		// Equal positions never flip. Only the direction code changes and the positions stay.
		// Example: start 9, end 1 with BOTTOM_TO_TOP becomes TOP_TO_BOTTOM and returns true.
		if (startPos == endPos) return false;
		else if (direction.isIncreasing() != (startPos <= endPos)) {
			direction.reverse();
			return true;
		} else return false;
	}


	/**
	 * Ensures that segment direction corresponds to its start and end positions.
	 * 
	 * @return true if the segment direction matches its positions.
	 */
	public boolean ensureDirection() {
		boolean result;

		result = getStartPos() == getEndPos() ||
				(getStartPos() < getEndPos() == isIncreasing());
		// On a mismatch the segment and its container are dumped before the assertion, so the
		// container must be non-null.
		if (!result) {
			printSegment(true);
			container.dump(true);
		}
		TSSystem.tsAssert(result, "wrong input direction of the segment");

		return result;
	}


}
