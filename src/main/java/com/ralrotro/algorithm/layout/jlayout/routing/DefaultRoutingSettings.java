package com.ralrotro.algorithm.layout.jlayout.routing;

/**
 * Default settings to be passed into edge router algorithms.
 */
public class DefaultRoutingSettings
        extends RoutingSettings {

  /**
   * Default constructor.
   */
  public DefaultRoutingSettings() {
    // Every new instance starts from these two parameter values, with obstacles and turn
    // preference on.
    getParams().gapLimit = 0.5;
    getParams().bendWeight = 7.0;
    setHasObstacles(true);
    setPreferTurns(true);
  }

}
