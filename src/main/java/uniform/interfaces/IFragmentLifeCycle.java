/*
 * Callback contract that receives a context and a fragment name when a fragment attaches or
 * detaches; implementations must be serializable.
 */
package uniform.interfaces;

import android.content.Context;

import java.io.Serializable;

public interface IFragmentLifeCycle extends Serializable {

    void onAttach(Context context, String fragmentName);
    void onDetach(Context context, String fragmentName);
}
