package app.layout;

import androidx.constraintlayout.core.c_2;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public void addWidget(ConstraintWidget widget) {
        // The widget is added before it leaves its old parent. That parent is cast to
        // WidgetContainer, so any non-null parent must be one.
        children.add(widget);
        if (widget.M() != null) {
            ((WidgetContainer) widget.M()).removeWidget(widget);
        }
        widget.f1(this);
    }

    @Override
    public void v0() {
        children.clear();
        super.v0();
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
        children.remove(widget);
        widget.v0();
    }

    @Override
    public void z0(c_2 system) {
        // The superclass call runs first, then every child gets the same system. The size is read
        // once, so children added during the loop are not visited.
        super.z0(system);
        int count = children.size();
        for (int i = 0; i < count; i++) {
            children.get(i).z0(system);
        }
    }

    public ArrayList<ConstraintWidget> getChildren() {
        return children;
    }

    public void removeAllChildren() {
        children.clear();
    }
}
