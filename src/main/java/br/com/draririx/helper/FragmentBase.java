/*
 * Fragment that shows one LLBase view and forwards its back, resume, destroy and result callbacks
 * to that view. Only the constructor that takes an LLBase sets the view, and every forwarding
 * method needs it.
 */
package br.com.draririx.helper;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.draririx.bo.Extra;

public class FragmentBase extends Fragment {

    LLBase llBase;

    public FragmentBase(){

    }

    public FragmentBase(LLBase __llBase){
        llBase = __llBase;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the same held view on every call instead of inflating a new one; the inflater,
        // container and saved state are not used.
        return llBase;
    }

    public boolean onBackFragment(){
        return llBase.onBack();
    }

    public void onResumeFragment() {
        llBase.onResume();
    }

    public void onDestroyFragment() {

        // Any failure in the view's onDestroy is logged and swallowed, so Utils.GarbageCollector
        // still runs afterwards.
        try {

            llBase.onDestroy();

        } catch (Exception e){
            Log.e(FragmentBase.class.toString(), "Erro ao trocar de página");
        }

        Utils.GarbageCollector();

    }

    public Extra getObjectInBack(){
        return llBase.getObjectInBack();
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        llBase.onActivityResult(requestCode, resultCode, data);
    }

}
