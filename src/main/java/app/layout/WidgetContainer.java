/*
 * A constraint widget that keeps a list of child widgets and acts as their parent. Adding a widget
 * makes this container its parent, removing one resets it, and solver-variable resets are passed
 * down to each direct child.
 */
package app.layout;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public void addWidget(ConstraintWidget widget) {
        children.add(widget);
        // Any existing parent must be a WidgetContainer, or the cast throws ClassCastException.
        if (widget.getParent() != null) {
            ((WidgetContainer) widget.getParent()).removeWidget(widget);
        }
        widget.setParent(this);
    }

    @Override
    public void reset() {
        // Children are dropped without being reset themselves.
        children.clear();
        super.reset();
    }

    // Walks down through nested containers.
    public void resetAllChildren() {
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = children.get(i);
            if (widget instanceof WidgetContainer) {
                ((WidgetContainer) widget).resetAllChildren();
            }
        }
    }

    public void removeWidget(ConstraintWidget widget) {
        // Also resets the removed widget's own state.
        children.remove(widget);
        widget.reset();
    }

    @Override
    public void resetSolverVariables(Cache system) {
        super.resetSolverVariables(system);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            // Nested containers pass the same cache further down through this override.
            children.get(i).resetSolverVariables(system);
        }
    }

    /**
     * Returns the live list, so changes made by callers change this container's children.
     */
    public ArrayList<ConstraintWidget> getChildren() {
        return children;
    }

    /**
     * Unlike removeWidget, the children are neither reset nor given a new parent.
     */
    public void removeAllChildren() {
        children.clear();
    }
}
