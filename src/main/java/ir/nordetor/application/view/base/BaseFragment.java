/*
 * Base fragment whose layout is inflated by Fragment's layout-id constructor, after which
 * onViewCreated hands the view and saved state to onInitViews. It records the attaching context
 * and shares the speech prompt flow of the other bases through AudioSearch.
 */
package ir.nordetor.application.view.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates the layout and hands the view to onInitViews once it is created.
 */
public abstract class BaseFragment extends Fragment {
    private Context activityContext;

    public BaseFragment(@LayoutRes int layoutId) {
        // Passing layoutId to Fragment makes its default onCreateView inflate it, so no override
        // is needed here.
        super(layoutId);
    }

    public abstract void onInitViews(@NonNull View rootView, @Nullable Bundle savedInstanceState);

    /**
     * The host's context, set in onAttach.
     */
    public Context getActivityContext() {
        return activityContext;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activityContext = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // savedInstanceState is null on a first creation and non-null when the fragment is
        // restored.
        onInitViews(view, savedInstanceState);
    }

    public void promptAudioSearch() {
        try {
            startActivityForResult(AudioSearch.intent(), AudioSearch.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles speech recognition, in which case a short toast
            // is shown.
            AudioSearch.notSupported(requireContext());
        }
    }

    public void onAudioSearchResult(@NonNull String result) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null unless this prompt succeeded with at least one match.
        String result = AudioSearch.result(requestCode, resultCode, data);
        if (result != null) onAudioSearchResult(result);
    }
}
