/*
 * Wraps a coordinate so it sorts numerically through Double.compareTo and can be paired as a
 * separate object.
 */
package com.ralrotro.algorithm.layout.jlayout.orthogonal;

public class SweepCoordinateKey implements Comparable {

  double coordinate;

  SweepCoordinateKey(double coordinate) {
    this.coordinate = coordinate;
  }

  public int compareTo(Object o) {
    return new Double(this.coordinate).compareTo(new Double(((SweepCoordinateKey) o).coordinate));
  }
}
