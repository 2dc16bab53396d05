package com.ralrotro.algorithm.layout.jlayout.constraints;

import com.ralrotro.algorithm.layout.jlayout.algorithms.AlgorithmResult;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.layout.TSLayoutConstraintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This result object holds an individual constraint manager for each graph in the 
 * graph hierarchy.
 *
 * */
public class NestedConstraintRegistry extends AlgorithmResult {
   /**
    * A map from the graph to a constraint manager.
    */
   private Map graphConstraintManagers = new HashMap();

   /**
    * This maps original constraints to all copies that were created from it. 
    */
   private Map constraintLists = new HashMap();

   /**
    * Returns the constraint manager for a graph, creating it if needed.
    *
    * @param graph the graph for which the manager is returned.
    * @return the constraint manager for the given graph.
    */
   public ConstraintManager getConstraintManager(TSDGraph graph) {
      // Managers are created lazily, one TSLayoutConstraintManager per graph key.
      ConstraintManager manager = (ConstraintManager) this.graphConstraintManagers.get(graph);
      if(manager == null) {
         manager = new TSLayoutConstraintManager();
         this.graphConstraintManagers.put(graph, manager);
      }

      return manager;
   }

   /**
    * Returns all graph/manager pairs.
    *
    * @return all graph/manager pairs.
    */
   public Map getGraphConstraintManagers() {
      // This returns the internal map itself, so changes made by callers affect this registry.
      return this.graphConstraintManagers;
   }

   /**
    * Adds a constraint which was created to fulfill another original constraint from
    * the main graph.
    *
    * @param original The original constraint from the main graph.
    * @param constraint A new constraint that was created to fulfill the original one.
    */
   public void addRelatedConstraint(TSConstraint original, TSConstraint constraint) {
      // The same copy can be added more than once; the list keeps duplicates.
      getRelatedConstraints(original).add(constraint);
   }

   /**
    * Returns all constraint items which were created to fulfill the original given constraint
    * from the main graph.
    *
    * @param constraint The original constraint from the main graph.
    * @return all related constraints.
    */
   public List getRelatedConstraints(TSConstraint constraint) {
      // Even a plain query stores an empty list for a constraint that has no copies yet.
      List constraints = (List) this.constraintLists.get(constraint);
      if(constraints == null) {
         constraints = new ArrayList();
         this.constraintLists.put(constraint, constraints);
      }

      return constraints;
   }
}
