/*
 * Gives the confirm bar typed access to its cancel and OK buttons. inflate creates the view from
 * the layout and passes it to bind, which finds both buttons by id and builds the binding, or
 * throws a NullPointerException naming the first button id it cannot find.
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
import androidx.viewbinding.ViewBindings;

/**
 * Binding for R.layout.widget_operation_confirm: the cancel and OK buttons of the confirm bar
 * (DeviceOperationConfirmWidget).
 */
public final class OperationConfirmWidgetBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buttonCancel;

    @NonNull
    public final Button buttonOk;

    private OperationConfirmWidgetBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button buttonCancel, @NonNull Button buttonOk) {
        this.rootView = rootView;
        this.buttonCancel = buttonCancel;
        this.buttonOk = buttonOk;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OperationConfirmWidgetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only provides layout params during inflation; adding to it is a separate
        // step, done only when attachToParent is true.
        View root = inflater.inflate(R.layout.widget_operation_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OperationConfirmWidgetBinding bind(@NonNull View rootView) {
        int id;
        // button_cancel is checked first, so when both buttons are absent the message names
        // button_cancel.
        missingId: {
            id = R.id.button_cancel;
            Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.button_ok;
            Button buttonOk = ViewBindings.findChildViewById(rootView, id);
            if (buttonOk == null) {
                break missingId;
            }

            // Fails with ClassCastException unless the root is a ConstraintLayout.
            return new OperationConfirmWidgetBinding((ConstraintLayout) rootView, buttonCancel, buttonOk);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
