package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.drawing.geometry.TSRect;

import java.util.Iterator;
import java.util.List;

/**
 *  ConstraintLayout compacts the rectangles of a packing configuration,
 *  first horizontally and then vertically.
 */
public class ConstraintLayout extends Compactor {


    // run method
    // 

    protected void run() {

        // The scales are reset to 1 on every run, so nothing from an earlier run carries over.
        xScale = 1;
        yScale = 1;

        PackingConfig config 	= (PackingConfig)getContext();
        margin = config.getPadding();
        nodes = config.getRects();
        // count is the number of rectangles, and both constraint systems are sized by it.
        count = nodes.size();

        // call the compactor methods
        // 
        compactHorizontally();
        // Horizontal compaction always runs before vertical compaction.
        compactVertically();

    }

    // buildXConstraints()
    // 

    protected LinearSystemBuilder buildXConstraints() {

        // initialization
        // 

        LinearSystemBuilder cs = new LinearSystemBuilder(count);
        // Both directions use the same tolerance of 0.01 and add one term per rectangle in list
        // order.
        cs.setTolerance(0.01);


        // for each node add a term
        // 

        for (Iterator i = nodes.iterator(); i.hasNext(); ) {

            TSRect r = (TSRect)i.next();
                        
            cs.addLinearTerm(r, 0.0, 1.0);
            
        } // for i


        
        return cs;

    }

    // buildYConstraints()
    // 

    protected LinearSystemBuilder buildYConstraints() {

        // initialization
        // 

        LinearSystemBuilder cs = new LinearSystemBuilder(count);
        cs.setTolerance(0.01);


        // for each node add a term
        // 

        for (Iterator i = nodes.iterator(); i.hasNext(); ) {

            TSRect r = (TSRect)i.next();
            
            cs.addLinearTerm(r, 0.0,	1.0);

        } // for i

        return cs;

    }
    
}
