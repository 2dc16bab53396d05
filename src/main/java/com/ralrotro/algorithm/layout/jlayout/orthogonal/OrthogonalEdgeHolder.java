package com.ralrotro.algorithm.layout.jlayout.orthogonal;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;

import java.util.Collections;
import java.util.List;

/**
  *  An algorithm result that holds a list of entries.
  *
  */

public class OrthogonalEdgeHolder extends AlgorithmResult {

  /**
   * Starts as the shared empty list, so getEntries returns an empty, unmodifiable list until
   * setEntries is called.
   */
  private List entries = Collections.EMPTY_LIST;

  public List getEntries() {
    return entries;
  }

  void setEntries(List entries) {
    this.entries = entries;
  }

}
