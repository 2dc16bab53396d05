package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.algorithms.ListLayoutContext;

/**
  *  A list of OrderedPair objects used as sweep-line
  *  separation constraints.
  *
  */
public class OrthogonalSweepConstraints extends ListLayoutContext {
	

}
