package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * EdgeKey wraps a constraint so that it can be used as a key,
 * compared by its end ids and its value.
 */
final class EdgeKey {

    // The underlying edge
    // 

    Constraint edge;
    
    
    EdgeKey(Constraint c) {
        
        edge = c;
        
    }

    EdgeKey(int lid, int rid, double v) {

        edge = new Constraint();
        edge.from = lid;
        edge.to = rid;
        edge.value = v;

    }

    public boolean equals(Object right) {

        EdgeKey r = (EdgeKey)right;

            // Two keys are equal only when both ends and the value match exactly, using == on
            // doubles.
            return edge.from==r.edge.from && edge.to==r.edge.to && edge.value==r.edge.value;

    }

    public int hashCode() {

        // Equal keys hash alike. The value is truncated to int, so 2.3 and 2.9 both add 2*151.
        return edge.from + edge.to * 89 + (int)edge.value * 151;

    }

}
