package com.ralrotro.service.layout.jlayout;

import com.ralrotro.service.TSConstraint;
import com.ralrotro.service.layout.TSLayoutConstraint;
import com.ralrotro.service.layout.TSSingleNodeListLayoutConstraint;
import com.ralrotro.service.layout.TSTwoNodeListsLayoutConstraint;

import java.util.Collections;
import java.util.List;

/**
 * Tells which constraints a layout style applies, and gives the node lists of constraints.
 */
public final class LayoutConstraintSupport {
    private LayoutConstraintSupport() {
    }

    /**
     * Returns the node list of a constraint on one list, or the first list of a constraint on
     * two lists.
     *
     * @param constraint the constraint.
     * @return a list of <code>TSDNode</code>; empty for any other constraint.
     */
    public static List getFirstNodeList(TSConstraint constraint) {
        if (constraint instanceof TSSingleNodeListLayoutConstraint) {
            return ((TSSingleNodeListLayoutConstraint) constraint).getNodeList();
        } else if (constraint instanceof TSTwoNodeListsLayoutConstraint) {
            return ((TSTwoNodeListsLayoutConstraint) constraint).getFirstNodeList();
        }

        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the second list of a constraint on two lists.
     *
     * @param constraint the constraint.
     * @return a list of <code>TSDNode</code>; empty for any other constraint.
     */
    public static List getSecondNodeList(TSConstraint constraint) {
        if (constraint instanceof TSTwoNodeListsLayoutConstraint) {
            return ((TSTwoNodeListsLayoutConstraint) constraint).getSecondNodeList();
        }

        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the bit that stands for the given layout style in the style mask of a layout
     * constraint ({@link TSLayoutConstraint#getStyle()}).
     *
     * @param layoutStyle the layout style.
     * @return the bit of the style.
     */
    public static int getStyleMask(int layoutStyle) {
        return 1 << layoutStyle;
    }

    /**
     * Returns whether the layout of the given style handles constraints of the kind of the
     * given one. The hierarchical layout (1) handles alignment, separation, sequence, within
     * range and group constraints; the orthogonal layout (2) handles alignment, separation,
     * sequence, within range, exact location and node via constraints; the symmetric layout (3)
     * handles alignment, separation, sequence, within range and exact location constraints; the
     * other styles handle none.
     *
     * @param constraint  the constraint.
     * @param layoutStyle the layout style.
     * @return true if the layout can apply the constraint.
     */
    public static boolean isApplicable(TSLayoutConstraint constraint, int layoutStyle) {
        boolean common = constraint instanceof TSAlignmentConstraint
            || constraint instanceof TSSeparationConstraint
            || constraint instanceof TSSequenceConstraint
            || constraint instanceof TSWithinRangeConstraint;

        switch (layoutStyle) {
            case 1:
                return common || constraint instanceof TSGroupConstraint;
            case 2:
                return common
                    || constraint instanceof TSExactLocationConstraint
                    || constraint instanceof TSNodeViaConstraint;
            case 3:
                return common || constraint instanceof TSExactLocationConstraint;
            default:
                return false;
        }
    }
}
