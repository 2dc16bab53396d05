package com.ralrotro.algorithm.layout.jlayout.symmetric;

import com.ralrotro.algorithm.layout.jlayout.LayoutParameterLoader;
import com.ralrotro.algorithm.layout.jlayout.LayoutParameters;
import com.ralrotro.drawing.TSDEdge;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.TSDNode;
import com.ralrotro.service.ConstraintManager;
import com.ralrotro.service.TSServiceInputData;
import com.ralrotro.service.layout.jlayout.TSSymmetricLayoutInputTailor;

import java.util.Iterator;

/*
 * This class constructs the input for SymmetricLayout from a service input.
 */
public class SymmetricLayoutSetup
{
    /**
     * Initialize the symmetric layout input from the user's input specification.
     *
     * @param input the client's input to the symmetric-layout engine.
     * @param graph the layout graph to be laid out.
     * @param cm the current constraint set (may be null)
     * @return the engine's input (algorithm-specific layout settings and graph).
     */
    public static LayoutParameters createInput(final TSServiceInputData input, final TSDGraph graph, final ConstraintManager cm)
    {
        SymmetricLayoutInput layoutInput = new SymmetricLayoutInput(graph, cm);

        // Copy general layout parameters.
        LayoutParameterLoader.loadParameters(input, graph, layoutInput);

        // Copy symmetric-layout-specific parameters from the (tailored or not) user input.
        TSSymmetricLayoutInputTailor tailor = new TSSymmetricLayoutInputTailor(input, graph);
        // Half the node spacing is stored because the spring layout adds it to the weight of each
        // endpoint, so two neighbors together keep the full gap. A spacing of 20 becomes 10 per
        // node.
        layoutInput.setSpacing(tailor.getNodeSpacing() / 2.0);
        layoutInput.setRandomSeed(tailor.getRandomSeed());
        layoutInput.setQuality(tailor.getQuality());
        // The input is new, so only nodes the tailor reports as constrained end up in its set.
        Iterator nodes = graph.nodes().iterator();
        while (nodes.hasNext())
        {
            TSDNode node = (TSDNode)(nodes.next());
            layoutInput.setConstrained(node, tailor.getConstrained(node));
        }
        // Self loops and parallel edges get lengths too. The spring layout skips loops and
        // averages parallel edges.
        Iterator edges = graph.edges().iterator();
        while (edges.hasNext())
        {
            TSDEdge edge = (TSDEdge)(edges.next());
            layoutInput.setDesiredLength(edge, tailor.getDesiredLength(edge));
        }
        return layoutInput;
    }
}
