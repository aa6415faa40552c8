/*
 * Helper widget for the ConstraintLayout solver that keeps its child widgets in mWidgets, together
 * with padding-like values, wrap sizes, resolved left and right spaces, and a measured size.
 * updateConstraints marks each child as part of a virtual layout. measureChildren measures all
 * children through the parent container's measurer, and measureWidget measures one widget with the
 * given behaviours. Both reuse the one measureResult object, so a measurement must be read back
 * before the next call. The remaining methods plainly store and return values.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.HelperWidget;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;

/**
 * Maintain a container of the widgets
 */

public class VirtualWidgetGroup extends HelperWidget {

    public int wrapWidth = 0;
    public int wrapHeight = 0;
    public int startSpace = 0;
    public int endSpace = 0;

    public int resolvedLeft = 0;
    public int resolvedRight = 0;

    public boolean measureRequested = false;

    public int width = 0;
    public int height = 0;

    public BasicMeasure.Measure measureResult = new BasicMeasure.Measure();
    /**
     * Stays null until measureWidget fetches it from the parent; after that it is cached and
     * reused even if the parent changes.
     */
    public BasicMeasure.Measurer measurer = null;

    public void setWrapWidth(int w) {
        wrapWidth = w;
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer m) {
        invalidateChildren();
    }

    /**
     * When both spaces are 0 the resolved values are left as they were. Otherwise right-to-left
     * swaps them: startSpace 8 and endSpace 16 give left 16 and right 8, and left-to-right gives
     * left 8 and right 16.
     */
    public void resolveSides(boolean rtl) {
        if (startSpace > 0 || endSpace > 0) {
            if (rtl) {
                resolvedLeft = endSpace;
                resolvedRight = startSpace;
            } else {
                resolvedLeft = startSpace;
                resolvedRight = endSpace;
            }
        }
    }

    /**
     * Only the first mWidgetsCount slots are visited, and null slots are skipped.
     */
    public void invalidateChildren() {
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget widget = mWidgets[i];
            if (widget != null) {
                widget.setInVirtualLayout(true);
            }
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getWrapHeight() {
        return wrapHeight;
    }

    public int getResolvedLeft() {
        return resolvedLeft;
    }

    public int getResolvedRight() {
        return resolvedRight;
    }

    public int getWrapWidth() {
        return wrapWidth;
    }

    public void setMargins(int left, int top, int right, int bottom) {
    }

    /**
     * Needs a parent container or an earlier cached measurer; with neither, measurer stays null
     * and the call to measure fails.
     */
    public void measureWidget(ConstraintWidget widget, ConstraintWidget.DimensionBehaviour horizontalBehavior, int horizontalDimension, ConstraintWidget.DimensionBehaviour verticalBehavior, int verticalDimension) {
        // The callback comes from getParent() cast to ConstraintWidgetContainer and is kept in
        // measurer for later calls.
        while (measurer == null && getParent() != null) {
            measurer = ((ConstraintWidgetContainer) getParent()).getMeasurer();
        }
        measureResult.horizontalBehavior = horizontalBehavior;
        measureResult.verticalBehavior = verticalBehavior;
        measureResult.horizontalDimension = horizontalDimension;
        measureResult.verticalDimension = verticalDimension;
        // The measurer writes its answer into measureResult, and the lines below copy it onto the
        // widget, including hasBaseline, which measureChildren does not set.
        measurer.measure(widget, measureResult);
        widget.setWidth(measureResult.measuredWidth);
        widget.setHeight(measureResult.measuredHeight);
        widget.setHasBaseline(measureResult.measuredHasBaseline);
        widget.setBaselineDistance(measureResult.measuredBaseline);
    }

    /**
     * Returns false without measuring anything when mParent is null or gives no callback;
     * otherwise returns true.
     */
    public boolean measureChildren() {
        ConstraintWidget.DimensionBehaviour horizontalBehaviour;
        ConstraintWidget.DimensionBehaviour verticalBehaviour;

        BasicMeasure.Measurer parentMeasurer;
        if (mParent != null) {
            // The parent is assumed to be a ConstraintWidgetContainer; any other parent type fails
            // this cast.
            parentMeasurer = ((ConstraintWidgetContainer) mParent).getMeasurer();
        } else {
            parentMeasurer = null;
        }

        if (parentMeasurer == null) {
            return false;
        }

        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget widget = mWidgets[i];
            if (widget == null) {
                continue;
            }
            // Guidelines are never measured here.
            if (widget instanceof Guideline) {
                continue;
            }
            horizontalBehaviour = widget.getDimensionBehaviour(HORIZONTAL);
            verticalBehaviour = widget.getDimensionBehaviour(VERTICAL);
            // A widget is skipped when both axes are MATCH_CONSTRAINT and neither
            // mMatchConstraintDefaultWidth nor mMatchConstraintDefaultHeight is MATCH_CONSTRAINT_WRAP.
            boolean bothConstraint = (horizontalBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultWidth != MATCH_CONSTRAINT_WRAP
                    && verticalBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultHeight != MATCH_CONSTRAINT_WRAP);
            if (bothConstraint) {
                continue;
            }
            // match-constraint sides are measured as wrap-content
            if (horizontalBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                horizontalBehaviour = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
            }
            if (verticalBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                verticalBehaviour = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
            }
            measureResult.horizontalBehavior = horizontalBehaviour;
            measureResult.verticalBehavior = verticalBehaviour;
            // The widget's current size is passed as the requested dimension for both axes.
            measureResult.horizontalDimension = widget.getWidth();
            measureResult.verticalDimension = widget.getHeight();
            parentMeasurer.measure(widget, measureResult);
            widget.setWidth(measureResult.measuredWidth);
            widget.setHeight(measureResult.measuredHeight);
            widget.setBaselineDistance(measureResult.measuredBaseline);
        }

        return true;
    }

    public boolean isMeasureRequested() {
        return measureRequested;
    }

    public void setMeasureRequested(boolean r) {
        measureRequested = r;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setAllPadding(int value) {
        // Sets the wrap sizes and both spaces, but leaves resolvedLeft and resolvedRight unchanged
        // until resolveSides or setStartSpace runs.
        wrapWidth = value;
        wrapHeight = value;
        startSpace = value;
        endSpace = value;
    }

    public void setWrapHeight(int wrapHeight) {
        this.wrapHeight = wrapHeight;
    }

    /**
     * Unlike setStartSpace, this does not touch the resolved sides.
     */
    public void setEndSpace(int endSpace) {
        this.endSpace = endSpace;
    }

    public void setResolvedLeft(int l) {
        resolvedLeft = l;
    }

    public void setResolvedRight(int l) {
        resolvedRight = l;
    }

    public void setStartSpace(int startSpace) {
        // Both resolved sides take startSpace: setStartSpace(12) gives left 12 and right 12,
        // whatever endSpace holds, until resolveSides runs.
        this.startSpace = startSpace;
        resolvedLeft = startSpace;
        resolvedRight = startSpace;
    }
}
