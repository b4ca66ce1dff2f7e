/*
 * Base fragment that inflates getLayoutId into its root view, hands the arguments bundle to
 * handleArguments, and reports attach and detach to ComponentTransfer's fragment lifecycle under
 * the class's simple name. resumed is set in onResume and cleared in onDestroyView and onDetach.
 */
package uniform.custom.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uniform.custom.widget.listener.ONPaddingDialogListener;
import uniform.interfaces.ComponentTransfer;

/**
 * Content : BaseFragment
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Stored for subclasses; this class never calls it.
     */
    protected ONPaddingDialogListener paddingDialogListener;

    protected View rootView;

    /**
     * fragment 是否处于激活状态
     */
    protected boolean resumed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ComponentTransfer.getInstance().getFragmentLifecycle().onAttach(context,getClass().getSimpleName());
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // system adds the view.
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        // getArguments is null when no bundle was set, so overrides must handle null.
        handleArguments(getArguments());

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Not cleared in onPause, only when the view is destroyed or the fragment detaches.
        this.resumed = true;
    }


    @Override
    public void onDetach() {
        super. onDetach();
        this.resumed = false;
        // Runs after super.onDetach, so getContext may already return null here.
        ComponentTransfer.getInstance().getFragmentLifecycle().onDetach(getContext(),getClass().getSimpleName());
    }


    @Override
    public void onDestroyView() {
        this.resumed = false;
        super.onDestroyView();
    }

    protected abstract int getLayoutId();


    protected void handleArguments(Bundle bundle) {


    }


    public void setPaddingDialogListener(ONPaddingDialogListener paddingDialogListener) {
        this.paddingDialogListener = paddingDialogListener;
    }

}
