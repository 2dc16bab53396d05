package com.ralrotro.algorithm.layout.jlayout.routing.util;

import com.ralrotro.drawing.geometry.TSConstSize;

import java.util.Iterator;

/**
 * SegmentCycle is special case of RoutingPath that represents a rectilinear polygon made of
 * four oriented sides.
 * 
 */
public class SegmentCycle
		extends RoutingPath {
	/**
	 * Extent of the polygon, computed from the fixed positions of its sides.
	 */
	TSConstSize extent;

	/**
	 * Size of the rectilinear shape.
	 */
	TSConstSize size;

	/**
	 * Weight associated with the shape. Different than the body weight.
	 */
	double weight = -1;

	/**
	 * True if orthogonal path is closed. Defines position of last side relative to the first one.
	 */
	boolean closed = false;


	/**
	 * Create default polygon with Null bounding box and Null dimension.
	 */
	public SegmentCycle() {
		super();
	}


	/**
	 * Return TRUE.
	 * 
	 * @return Whether this is a closed path (a polygon).
	 */
	@Override
	public boolean isPolygon() {
		return true;
	}


	// Size
	// -------------------------------------------------------------------------------------------
	/**
	 * Return polygon size.
	 * 
	 * @return the bounding dimensions of the polygons.
	 */
	public final TSConstSize initialize() {
		return size;
	}


	/**
	 * Set polygon size i.e, X and Y extension of it's rectilinear shape.
	 * 
	 * @param sz
	 */
	public final void setSize(TSConstSize sz) {
		size = sz;
	}


	/**
	 * Check whether a size was set for this polygon.
	 * 
	 * @return True if the polygon has a fixed size, False otherwise.
	 */
	public final boolean hasFixedSize() {
		return size != null;
	}


	/**
	 * Return polygon side that has this dir direction.
	 * 
	 * @param dir
	 *        Search direction.
	 * @return The segment with the given direction.
	 */
	public final OrientedSegment getSegmentByDirection(Direction dir) {
		// The code is used directly as the list index, so sides must be stored in code order BT,
		// LR, TB, RL. An UNDEFINED direction gives index -1.
		int index = dir.getCode();
		return (RoutingSegment) segments.get(index);
	}

	// Open/closed
	// --------------------------------------------------------------------------------------------
	/**
	 * True if orthogonal path is closed. Defines position of last side relative to the first one.
	 * 
	 * @return Whether polygon is closed: first and last side start from the same point.
	 */
	public final boolean isClosed() {
		return closed;
	}


	/**
	 * Mark polygon as closed.
	 */
	public final void close() {
		closed = true;
	}



	// Delta
	// --------------------------------------------------------------------------------------------
	/**
	 * Check that the segment is LOW. Both segment and polygon should correspond.
	 * 
	 * @param segment
	 *        Segment to check for LOW.
	 * @return True if segment is LOW of this polygon, false otherwise.
	 */
	public final boolean isLowSide(OrientedSegment segment) {
		// Sides 0 and 3 are low and sides 1 and 2 are high, matching getLowSide/getHighSide.
		return segment == getFirstSide() ||
				segment == getFourthSide();
	}


	/**
	 * Check that the segment is HIGH. Both segment and polygon should correspond.
	 * 
	 * @param segment
	 *        Segment to check for HIGH.
	 * @return True if segment is HIGH of this polygon, false otherwise.
	 */
	public final boolean isHighSide(OrientedSegment segment) {
		return segment == getThirdSide() ||
				segment == getSecondSide();
	}



	// Correctness
	// --------------------------------------------------------------------------------------------
	/**
	 * Make some internal polygon checks: that it is valid. <br>
	 * Valid polygon contains 4 segments and the last side ends where the first one is fixed.
	 * This method links the sides to each other and attaches them to this polygon.
	 * 
	 * @return Whether polygon is valid.
	 */
	public boolean validate() {
		boolean valid = false;
		// Any other side count leaves the sides unlinked, extent unchanged and the polygon
		// invalid.
		if (segments.size() == 4) {
			Iterator segIterator = segments.iterator();
			RoutingSegment prevSeg;
			RoutingSegment nextSeg, firstSeg;
			int ind= 0;
			firstSeg= nextSeg= (RoutingSegment)segIterator.next();
			// Width is side 2's fixed position minus side 0's, and height is side 1's minus side
			// 3's. Example: side 0 at x=0, side 2 at x=10, side 3 at y=0 and side 1 at y=4 give 10
			// by 4.
			extent = new TSConstSize(((RoutingSegment)segments.get(2)).getFixedPos()-((RoutingSegment)segments.get(0)).getFixedPos(),
					((RoutingSegment)segments.get(1)).getFixedPos()-((RoutingSegment)segments.get(3)).getFixedPos());
			
			// Each side gets its list position as index and this cycle as container.
			prevSeg= nextSeg;
			prevSeg.setIndex(ind);
			ind++;
			attachSegment(prevSeg);
			// result is not used
			prevSeg.getDirection().isValid();
			
			while (segIterator.hasNext()) {
				nextSeg = (RoutingSegment)segIterator.next();
				prevSeg.setNextSegment(nextSeg);
				nextSeg.setPrevSegment(prevSeg);
				nextSeg.setIndex(ind);
				ind++;
				attachSegment(nextSeg);
				// computed per side but not used for the result
				boolean sideValid= nextSeg.getDirection().isValid() &&
						prevSeg.getDirection().isCompatibleWith(nextSeg.getDirection()) &&
						prevSeg.endPos == nextSeg.fixedPos;
				prevSeg= nextSeg;
			}
			
			// closing the polygon
			firstSeg.setPrevSegment(prevSeg);
			prevSeg.setNextSegment(firstSeg);

			// Valid only when the last side ends exactly on the first side's fixed line, e.g. a
			// last side running from x=10 to x=0 with the first side fixed at x=0. The comparison
			// uses ==, so there is no tolerance.
			valid= (prevSeg.endPos == firstSeg.fixedPos);
		}

		// The result is recorded on the path as well as returned.
		this.valid= valid;
		
		return valid;
	}

	private final void attachSegment(RoutingSegment segment) {
		segment.setContainer(this);
	}

	/**
	 * Access side for segment extension.
	 * 
	 * @param isHorizontal
	 *        Orientation.
	 * @return Requested side.
	 */
	public final RoutingSegment getLowSide(boolean isHorizontal) {
		RoutingSegment ssg;
		// true gives side 0 and false gives side 3.
		if (isHorizontal) ssg = getFirstSide();
		else ssg = getFourthSide();

		return ssg;
	}


	/**
	 * Access side for segment extension.
	 * 
	 * @param isHorizontal
	 *        Orientation.
	 * @return Requested side.
	 */
	public final RoutingSegment getHighSide(boolean isHorizontal) {
		RoutingSegment tsg;
		if (isHorizontal) tsg = getThirdSide();
		else tsg = getSecondSide();

		return tsg;
	}


	/**
	 * Access first side.
	 * 
	 * @return First side of this polygon.
	 */
	public final RoutingSegment getFirstSide() {
		RoutingSegment fsg = null;
		// Null unless the cycle holds exactly four segments.
		if (isPolygon() && segments.size() == 4) { // orthogonal polygon
			fsg = (RoutingSegment)getSegments().get(0);
		}

		return fsg;
	}


	/**
	 * Access fourth side.
	 * 
	 * @return Fourth side of this polygon.
	 */
	public final RoutingSegment getFourthSide() {
		RoutingSegment fsg = null;
		if (isPolygon() && segments.size() == 4) { // orthogonal polygon
			fsg = (RoutingSegment)getSegments().get(3);
		}

		return fsg;
	}


	/**
	 * Access third side.
	 * 
	 * @return Third side of this polygon.
	 */
	public final RoutingSegment getThirdSide() {
		RoutingSegment tsg = null;
		if (isPolygon() && segments.size() == 4) {
			tsg = (RoutingSegment)getSegments().get(2);
		}

		return tsg;
	}


	/**
	 * Access second side.
	 * 
	 * @return Second side of this polygon.
	 */
	public final RoutingSegment getSecondSide() {
		RoutingSegment ssg = null;
		if (isPolygon() && segments.size() == 4) {
			ssg = (RoutingSegment)getSegments().get(1);
		}

		return ssg;
	}


	/**
	 * Fast, direct access TSDimension of polygon connected/parallel to the given orientation.
	 * 
	 * @param isHorizontal
	 *        Orientation.
	 * @return Dimension of this polygon corresponding to given orientation.
	 */
	public final double getDimension(boolean isHorizontal) {
		// Requires extent to have been set by validate() with four sides. true returns the height,
		// false the width.
		double dimension = extent.getWidth();
		if (isHorizontal) dimension = extent.getHeight();
		return dimension;
	}


	/**
	 * Check if orientation holds for polygon's side segment. Direction of sides are ignored.
	 * 
	 * @param isHorizontal
	 *        Orientation.
	 * @return Whether polygon is symmetric to the given orientation.
	 */
	public boolean isSymmetric(boolean isHorizontal) {
		// Needs four sides, since otherwise the side getters return null. Positions are compared
		// with ==.
		return (isHorizontal && getThirdSide().getFixedPos() == getFirstSide().getFixedPos()) ||
				(!isHorizontal && getSecondSide().getFixedPos() == getFourthSide().getFixedPos());
	}


	/**
	 * Check whether weight of this shape is defined.
	 * 
	 * @return True if weight of this shape has been already calculated or set.
	 */
	public boolean hasWeight() {
		// -1 marks the weight as undefined, and setWeight(-1) makes it undefined again.
		return weight != -1;
	}


	/**
	 * Set weight of this shape.
	 * 
	 * @param weight
	 *        Input weight to be assigned for shape.
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}


	/**
	 * Get weight of this shape.
	 * 
	 * @return Weight of this shape.
	 */
	public double getWeight() {
		return weight;
	}

}
