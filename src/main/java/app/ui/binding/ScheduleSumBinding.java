/*
 * Binds the schedule summary subview, an add button and a schedule list, to one object. inflate
 * builds the layout and calls bind, which looks up the button and then the list. bind returns a
 * binding only when both exist and otherwise throws a NullPointerException naming the first
 * missing ID.
 */
package app.ui.binding;

import ai.taldabex.android.vacuum.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ScheduleSumBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Both public fields are non-null for every instance, because the constructor is reached only
     * after both lookups succeed.
     */
    @NonNull
    public final Button buttonAddNewSchedule;

    @NonNull
    public final RecyclerView recyclerSchedule;

    private ScheduleSumBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button buttonAddNewSchedule, @NonNull RecyclerView recyclerSchedule) {
        this.rootView = rootView;
        this.buttonAddNewSchedule = buttonAddNewSchedule;
        this.recyclerSchedule = recyclerSchedule;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ScheduleSumBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // Button first, list second, so a layout missing both reports button_add_new_schedule.
            id = R.id.button_add_new_schedule;
            Button buttonAddNewSchedule = (Button) ViewBindings.findChildViewById(view, R.id.button_add_new_schedule);
            if (buttonAddNewSchedule != null) {
                id = R.id.recycler_schedule;
                RecyclerView recyclerSchedule = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recycler_schedule);
                if (recyclerSchedule != null) {
                    return new ScheduleSumBinding((ConstraintLayout) view, buttonAddNewSchedule, recyclerSchedule);
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * There is no overload without a parent; callers pass parent, which may be null when
     * attachToParent is false.
     */
    @NonNull
    public static ScheduleSumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached and then added by hand, so bind always receives the layout root
        // rather than parent.
        View root = inflater.inflate(R.layout.fragment_schedule_sum, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
