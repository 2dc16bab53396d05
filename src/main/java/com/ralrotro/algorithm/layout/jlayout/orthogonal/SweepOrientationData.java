package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;

/**
  *  Provides addition values used in determining orientation of algorithms used in 
  *  constructing a sweep line topology.
  *
  */
public class SweepOrientationData extends LayoutParameters{

    /**
     * Defaults to true. SweepPairBuilder reads this flag to choose between left/right with width
     * and bottom/top with height.
     */
    private boolean horizontal = true;

    /**
      *  Sets the direction that nodes are to be sorted.
      *
      *@param  horizontal  True = nodes are sorted in the horizontal direction.
      *                    False = nodes are sorted in the vertical direction
      */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
      *  Gets the direction that nodes are to be sorted.
      *
      *@return    True = nodes are sorted in the horizontal direction.
      *           False = nodes are sorted in the vertical direction.
      */
    public boolean getHorizontal() {
        return horizontal;
    }

}
