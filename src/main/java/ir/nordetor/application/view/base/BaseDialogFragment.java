/*
 * Base for plain dialogs built from a layout id. onCreateView inflates the layout and keeps its
 * root, onViewCreated passes it to onInitViews, and the back key is routed to an overridable
 * onBackPressed. It records the attaching context and shares the speech prompt flow of the other
 * bases through AudioSearch.
 */
package ir.nordetor.application.view.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog showing the layout. rootView has layout params before onInitViews runs, and the
 * dialog's back key reaches onBackPressed.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private final int layoutId;
    /**
     * Null before onAttach. Nothing here clears it, so it outlives a detach.
     */
    private Context activityContext;
    /**
     * Null until onCreateView runs. It is the same view that later reaches onInitViews.
     */
    private View rootView;

    public BaseDialogFragment(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public abstract void onInitViews(@NonNull View rootView);

    public Context getActivityContext() {
        return activityContext;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activityContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A plain Dialog styled with the fragment's theme. Its anonymous subclass holds this
        // fragment so it can forward back presses.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Omitting super keeps the dialog from closing itself. Only this fragment's
                // onBackPressed decides whether it closes.
                BaseDialogFragment.this.onBackPressed();
            }
        };
    }

    /**
     * Closes the dialog when it is cancelable.
     */
    public void onBackPressed() {
        Dialog dialog = getDialog();
        // cancel fires the cancel listener and the fragment's onCancel before the dialog is
        // dismissed.
        if (isCancelable() && dialog != null) dialog.cancel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against a parent so the root keeps the layout params of its XML.
        rootView = inflater.inflate(layoutId, container != null ? container : new FrameLayout(inflater.getContext()), false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so subclass setup sees a view the fragment already treats as created.
        onInitViews(view);
    }

    /**
     * Shows the dialog with its class name as tag; nothing happens without a manager.
     */
    public void show(@Nullable FragmentManager manager) {
        if (manager != null) show(manager, getClass().getName());
    }

    public void promptAudioSearch() {
        try {
            // Calling the fragment's method rather than the activity's sends the result back to
            // this fragment.
            startActivityForResult(AudioSearch.intent(), AudioSearch.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Reached when no app on the device handles speech recognition, in which case a short
            // toast is shown.
            AudioSearch.notSupported(requireContext());
        }
    }

    /**
     * Does nothing by default; a subclass overrides this to act on the recognized text.
     */
    public void onAudioSearchResult(@NonNull String result) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null for foreign request codes, a cancelled prompt or no matches, so only real text is
        // delivered.
        String result = AudioSearch.result(requestCode, resultCode, data);
        if (result != null) onAudioSearchResult(result);
    }
}
