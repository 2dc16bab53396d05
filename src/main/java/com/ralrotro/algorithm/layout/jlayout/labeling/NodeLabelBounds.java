package com.ralrotro.algorithm.layout.jlayout.labeling;

import com.ralrotro.drawing.TSDNode;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.drawing.geometry.TSConstRect;

/**
 * Contains a static routine for finding
 * node label bounds without need of storing them.
 */
class NodeLabelBounds {
	/**
	 * @param label The node label whose bounds are needed.
	 * @return the bounds of the label's node inset by half the label's size on each side.
	 */
	static TSConstRect nodeLabelBounds(final TSNodeLabel label) {
		// A center inside this ruler keeps the label within its node. A node 100 by 60 and a label
		// 40 by 20 give a 60 by 40 ruler.
		final TSDNode node = (TSDNode) label.getOwner();
		return new TSConstRect(
				node.getLeft()  +  label.getWidth() / 2,
				node.getBottom() + label.getHeight() / 2,
				node.getRight() -  label.getWidth() / 2,
				node.getTop() -    label.getHeight() / 2
				);
	}
}
