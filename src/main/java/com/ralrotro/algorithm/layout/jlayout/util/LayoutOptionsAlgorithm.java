package com.ralrotro.algorithm.layout.jlayout.util;

import com.ralrotro.algorithm.layout.jlayout.algorithms.DrawingLayoutAlgorithm;
import com.ralrotro.drawing.TSDGraph;
import com.ralrotro.drawing.geometry.TSConstPoint;
import com.ralrotro.drawing.geometry.TSConstRect;
import com.ralrotro.drawing.geometry.TSRect;

import java.util.List;
import java.util.Vector;

/**
 * Places the laid out component graphs of a {@link LayoutOptions} context
 * relative to each other. When the layout is incremental (enabled) and not
 * directed, each component goes back to the centre of its original bounds.
 * Otherwise the components are packed by the {@link OverlapRemover}: the gap
 * between two components is the padding plus the ratio times their sizes,
 * and single-node components use the spacing and the tolerance instead when
 * the options are weighted. The scale is the wanted height over width.
 */
public class LayoutOptionsAlgorithm extends DrawingLayoutAlgorithm {

    protected void run() {
        LayoutOptions options = (LayoutOptions) getContext();
        List components = options.getNodes();
        TSRect[] bounds = options.getBounds();
        int n = components.size();

        // The rectangles start at the current bounds of the components; an
        // incremental layout moves them to the centres of the original bounds.
        TSRect[] rects = new TSRect[n];
        for (int i = 0; i < n; i++) {
            TSDGraph component = (TSDGraph) components.get(i);
            rects[i] = new TSRect(component.getLocalBounds());
            if (options.isEnabled()) {
                rects[i].setCenterX(bounds[i].getCenterX());
                rects[i].setCenterY(bounds[i].getCenterY());
            }
        }

        if (n > 1 && !(options.isEnabled() && !options.isDirected())) {
            packRects(options, components, rects);
        }

        for (int i = 0; i < n; i++) {
            TSDGraph component = (TSDGraph) components.get(i);
            component.setLocalCenter(new TSConstPoint(rects[i].getCenterX(), rects[i].getCenterY()));
        }
    }

    /**
     * Moves the centres of the rectangles so that they keep the gaps of the options.
     */
    private void packRects(LayoutOptions options, List components, TSRect[] rects) {
        List list = new Vector(rects.length);
        for (int i = 0; i < rects.length; i++) {
            // Single-node components are grown by the difference between their
            // own gap and the common gap, so the packer keeps their gap.
            TSDGraph component = (TSDGraph) components.get(i);
            if (options.isWeighted() && component.numberOfNodes() == 1) {
                double dx = (options.getSpacing() - options.getPadding()) / 2.0
                    + (options.getTolerance() - options.getRatio()) / 2.0 * rects[i].getWidth();
                double dy = (options.getSpacing() - options.getPadding()) / 2.0
                    + (options.getTolerance() - options.getRatio()) / 2.0 * rects[i].getHeight();
                list.add(grow(rects[i], dx, dy));
            } else {
                list.add(new TSRect(rects[i]));
            }
        }

        PackingSettings settings = new PackingSettings();
        settings.setRects(list);
        settings.setPadding(options.getPadding() / 2.0);
        settings.setMargin(options.getRatio() / 2.0);
        if (options.getScale() > 0) {
            settings.setRatio(options.getScale());
        }

        OverlapRemover remover = new OverlapRemover();
        remover.setContext(settings);
        remover.execute();

        // Growing keeps the centre, so the packed centres are the components' centres.
        for (int i = 0; i < rects.length; i++) {
            TSConstRect packed = (TSConstRect) list.get(i);
            rects[i].setCenterX(packed.getCenterX());
            rects[i].setCenterY(packed.getCenterY());
        }
    }

    /**
     * Returns a copy of the rectangle grown by dx on the left and right and by
     * dy on the top and bottom, never below zero size.
     */
    private TSRect grow(TSConstRect rect, double dx, double dy) {
        double halfWidth = Math.max(0.0, rect.getWidth() / 2.0 + dx);
        double halfHeight = Math.max(0.0, rect.getHeight() / 2.0 + dy);
        return new TSRect(rect.getCenterX() - halfWidth, rect.getCenterY() - halfHeight,
            rect.getCenterX() + halfWidth, rect.getCenterY() + halfHeight);
    }
}
