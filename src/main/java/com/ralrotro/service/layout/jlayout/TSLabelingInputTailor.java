package com.ralrotro.service.layout.jlayout;

import com.ralrotro.drawing.TSConnectorLabel;
import com.ralrotro.drawing.TSEdgeLabel;
import com.ralrotro.drawing.TSLabel;
import com.ralrotro.drawing.TSNodeLabel;
import com.ralrotro.service.TSServiceInputData;

/**
 * Provides methods to set label-based input data to the layout service.
 */
public class TSLabelingInputTailor
    extends TSGeneralOperationInputTailor {
    /**
     * Creates a new TSLabelingInputTailor.
     *
     * @param data The input data for the layout service.
     */
    public TSLabelingInputTailor(TSServiceInputData data) {
        super(data);
    }

    /**
     * Sets the type of layout algorithm to use. See
     * {@link com.ralrotro.service.layout.jlayout.TSGeneralOperationInputTailor#setAsCurrentOperation()
     * TSGeneralOperationInputTailor.setAsCurrentOperation} for more details.
     */
    public void setAsCurrentOperation() {
        // 1002 is the labeling operation
        getInputData().setOption(null, "all:all:none:operation", 1002);
    }

    /**
     * Sets whether the given label should be considered fixed for layout.
     *
     * @param label   The label for which to set the fixed option.
     * @param fixed True if the layout should treat the label as fixed, or False otherwise.
     */
    public void setFixed(TSLabel label,
        boolean fixed) {
        String optionName;

        // Any label that is not a node or edge label, null included, falls through to the
        // connector-label option name. getFixed picks names the same way, so a value read back
        // matches the one written.
        if (label instanceof TSNodeLabel) {
            optionName = "labeling:all:nodeLabel:fixed";
        } else if (label instanceof TSEdgeLabel) {
            optionName = "labeling:all:edgeLabel:fixed";
        } else {
            optionName = "labeling:all:connectorLabel:fixed";
        }

        // The option is keyed by the label itself, so each label holds its own fixed setting.
        getInputData().setOption(label, optionName, fixed);
    }

    /**
     * Gets whether the given label is considered fixed for layout.
     *
     * @param label The label to query about.
     *
     * @return True if the layout treats the label as fixed, or False otherwise.
     * @see #setFixed(com.ralrotro.drawing.TSLabel, boolean)
     */
    public boolean getFixed(TSLabel label) {
        String optionName;

        // This must stay in step with the name selection in setFixed, or reads will miss values
        // that were written.
        if (label instanceof TSNodeLabel) {
            optionName = "labeling:all:nodeLabel:fixed";
        } else if (label instanceof TSEdgeLabel) {
            optionName = "labeling:all:edgeLabel:fixed";
        } else {
            optionName = "labeling:all:connectorLabel:fixed";
        }

        // Read through the layout helper rather than directly from the input data.
        return
            getLayoutHelper().getBooleanValue(
            getInputData(),
            label,
            optionName);
    }

    /**
     * Sets the label's connector region option.
     *
     * @param label  The label for which to set the region option.
     * @param region The label's region option. Set to one of the values defined in the {@link
     *               com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     */
    public void setRegion(TSConnectorLabel label,
                          int region) {
        // The setRegion overloads are chosen by the argument's declared type at compile time. Each
        // overload writes a different option name, so a label held as a plain TSLabel matches none
        // of them.
        getInputData().setOption(label, "labeling:all:connectorLabel:region", region);
    }

    /**
     * Gets the label's connector region option.
     *
     * @param label The label to query about.
     *
     * @return The label's region option. One of the values defined in the {@link
     * com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     * @see #setRegion(com.ralrotro.drawing.TSConnectorLabel, int)
     */
    public int getRegion(TSConnectorLabel label) {
        // Reads the same option name that setRegion(TSConnectorLabel, int) writes.
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            label,
            "labeling:all:connectorLabel:region");
    }

    /**
     * Sets the label's association option.
     *
     * @param label       The label for which to set the association option.
     * @param association The label's association option. Set to one of the values defined in the {@link
     *                    com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     */
    public void setAssociation(TSEdgeLabel label,
        int association) {
        // Association is stored only for edge labels. The value is passed through unchecked.
        getInputData().setOption(
            label,
            "labeling:all:edgeLabel:association",
            association);
    }

    /**
     * Gets the label's association option.
     *
     * @param label The label to query about.
     *
     * @return The label's association option. One of the values defined in the {@link
     * com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     * @see #setAssociation(com.ralrotro.drawing.TSEdgeLabel, int)
     */
    public int getAssociation(TSEdgeLabel label) {
        // Reads the option written by setAssociation.
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            label,
            "labeling:all:edgeLabel:association");
    }

    /**
     * Sets the label's edge region option.
     *
     * @param label  The label for which to set the region option.
     * @param region The label's region option. Set to one of the values defined in the {@link
     *               com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     */
    public void setRegion(TSEdgeLabel label,
        int region) {
        // Uses the edge-label region name, which is separate from the node and connector region
        // options.
        getInputData().setOption(label, "labeling:all:edgeLabel:region", region);
    }

    /**
     * Gets the label's edge region option.
     *
     * @param label The label to query about.
     *
     * @return The label's region option. One of the values defined in the {@link
     * com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     * @see #setRegion(com.ralrotro.drawing.TSEdgeLabel, int)
     */
    public int getRegion(TSEdgeLabel label) {
        // Reads the option written by setRegion(TSEdgeLabel, int).
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            label,
            "labeling:all:edgeLabel:region");
    }

    /**
     * Sets the label's orientation option. Orientation options affect the possible position of the label
     * during label layout.
     *
     * @param label       The label for which to set the orientation option.
     * @param orientation The label's orientation option. Set to one of the values defined in the {@link
     *                    com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     * @see #getOrientation(com.ralrotro.drawing.TSNodeLabel)
     */
    public void setOrientation(TSNodeLabel label,
        int orientation) {
        // Stored as given. No range check on orientation happens here.
        getInputData().setOption(
            label,
            "labeling:all:nodeLabel:orientation",
            orientation);
    }

    /**
     * Gets the label's orientation option.
     *
     * @param label The label to query about.
     *
     * @return The label's orientation option. One of the values defined in the {@link
     * com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     * @see #setOrientation(com.ralrotro.drawing.TSNodeLabel, int)
     */
    public int getOrientation(TSNodeLabel label) {
        // Reads the option written by setOrientation.
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            label,
            "labeling:all:nodeLabel:orientation");
    }

    /**
     * Sets the label's region option. The label's region option determines where the label should be placed.
     *
     * @param label  The label for which to set the region option.
     * @param region The label's region option. Set to one of the values defined in the {@link
     *               com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     */
    public void setRegion(TSNodeLabel label,
        int region) {
        // Uses the node-label region name, which is separate from the edge and connector region
        // options.
        getInputData().setOption(label, "labeling:all:nodeLabel:region", region);
    }

    /**
     * Gets the label's region option.
     *
     * @param label The label to query about.
     *
     * @return The label's region option. One of the values defined in the {@link
     * com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class.
     * @see #setRegion(com.ralrotro.drawing.TSNodeLabel, int)
     */
    public int getRegion(TSNodeLabel label) {
        // Reads the option written by setRegion(TSNodeLabel, int).
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            label,
            "labeling:all:nodeLabel:region");
    }

    /**
     * Sets the location option for the given label. The location is relative to the node's area and can
     * be an absolute point, or a combination of fixed offsets and relative scaling options. See the {@link
     * com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class constants for more details.
     *
     * @param label    The label for which to set the location option.
     * @param location The location option. The location must be one of the combinable constants defined in
     *                 the {@link com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class, a relative
     *                 location, or a combination of the two.
     * @see #getLocation(com.ralrotro.drawing.TSNodeLabel)
     */
    public void setLocation(TSNodeLabel label,
        int location) {
        // A combined location is kept as a single int exactly as passed, with no decoding or
        // validation here.
        getInputData().setOption(
            label,
            "labeling:all:nodeLabel:location",
            location);
    }

    /**
     * Gets the label's location option.
     *
     * @param label The label to query about.
     *
     * @return The label's location option. One of the values defined in the {@link
     * com.ralrotro.drawing.TSLabelingConstants TSLabelingConstants} class, a relative location, or a
     * combination of the two.
     * @see #setLocation(com.ralrotro.drawing.TSNodeLabel, int)
     */
    public int getLocation(TSNodeLabel label) {
        // Returns the stored int unchanged, including any combined parts.
        return
            getLayoutHelper().getIntValue(
            getInputData(),
            label,
            "labeling:all:nodeLabel:location");
    }
}
