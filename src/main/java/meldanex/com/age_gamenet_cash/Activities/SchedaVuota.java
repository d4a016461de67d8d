/*
 * Fragment that shows an empty page layout. Whenever its user-visible hint is queried, it marks
 * itself as the selected page by setting Costanti.schedaSelected to 5. It also declares a callback
 * interface for passing a Uri to its host.
 */
package meldanex.com.age_gamenet_cash.Activities;

import meldanex.com.age_gamenet_cash.R;
import meldanex.com.age_gamenet_cash.model.Costanti;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass showing an empty page.
 */
public class SchedaVuota extends Fragment {

    private OnFragmentInteractionListener mListener;
    private View v;
    private Context context;

    public SchedaVuota() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v= inflater.inflate(R.layout.fragment_scheda_vuota, container, false);

        context=v.getContext();

        return v;
    }

    public void onButtonPressed(Uri uri) {
        // The Uri is forwarded only when a listener is set. onDetach clears the listener, so no
        // callback reaches a host that has detached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean getUserVisibleHint() {
        // The assignment runs on every call, before the framework's value is returned, whether or
        // not the fragment is actually visible.
        Costanti.schedaSelected=5;
        return super.getUserVisibleHint();

    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
