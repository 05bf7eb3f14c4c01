/*
 * Base fragment for the staff app screens. In onCreate it picks up the shared POSManager and
 * POSConnectivityManager instances for subclasses to use. In onAttach it keeps the host context as
 * a FragmentNavigation when the host implements that interface.
 */
package com.galtelio.jonasapp.staffapp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galtelio.jonasapp.staffapp.Managers.POSConnectivityManager;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;

public class BaseFragment extends Fragment
{
    public POSManager mPosManager;
    public POSConnectivityManager mPosConnectivityManager;
    /**
     * Stays null when the host context does not implement FragmentNavigation, so callers must
     * check it before pushing a fragment.
     */
    FragmentNavigation mFragmentNavigation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both managers are process-wide shared instances, so every fragment extending this class
        // works on the same POS state.
        mPosManager = POSManager.getSharedInstance();
        mPosConnectivityManager = POSConnectivityManager.getSharedInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The cast is guarded, so a host that does not implement the interface attaches without
        // error.
        if (context instanceof FragmentNavigation){
            mFragmentNavigation  = (FragmentNavigation) context;
        }
    }


    public interface FragmentNavigation{
        void pushFragment(Fragment fragment);
    }

}
