/*
 * LinearLayout base for screens shown by FragmentBase. Each constructor inflates a layout resource
 * into this view, stores the application and UIMain, records the layout id through
 * setFragmentOpen, and asks UIMain to refresh its menu. The lifecycle methods are empty defaults
 * that subclasses override. The Extra passed in is handed back by getObjectInBack.
 */
package br.com.draririx.helper;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.draririx.AppOnPlaces;
import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;

public class LLBase extends LinearLayout implements VCycleLife{

    /*
    * Objetos que o fragment anterior pode conter.
    * */

    public Extra extra;

    /*
    * Crio uma conexão trocando para o application além de inflar os objetos
    * corretamente.
    * */
    public LLBase(UIMain __uiMain,int __layoutID) {

        super(__uiMain);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated layout's views become children of this
        // LinearLayout rather than being returned separately.
        layoutInflater.inflate(__layoutID, this, true);

        appOnPlaces = (AppOnPlaces) __uiMain.getApplication();
        uiMain = __uiMain;

        // The layout id itself is what gets recorded as the open fragment.
        appOnPlaces.setFragmentOpen(__layoutID);

        // The two-argument form always refreshes the menu with a null Extra, while the
        // three-argument form passes its own Extra.
        __uiMain.refreshMenu(null);

    }

    public LLBase(UIMain __uiMain,int __layoutID,Extra __extra) {

        super(__uiMain);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(__layoutID, this, true);

        appOnPlaces = (AppOnPlaces) __uiMain.getApplication();

        extra = __extra;

        uiMain = __uiMain;

        appOnPlaces.setFragmentOpen(__layoutID);

        __uiMain.refreshMenu(__extra);

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBack() {
       // Returns true by default; FragmentBase.onBackFragment hands this value back to its caller
       // unchanged, so subclasses change back handling by overriding this.
       return true;
    }

    /*
    * Busca a string do X idioma
    * */
    public String getString(int __stringResId){
        return uiMain.getString(__stringResId);
    }

    /*
    * Pegar o actionbar e já setar o modo para top de pagina.
    * */
    public ActionBar getActionBar() {

        ActionBar bar = uiMain.getActionBar();

        // Every call re-applies the same setup: home, up arrow and title hidden, custom view
        // shown, white background and a transparent icon.
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        bar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        bar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        return bar;
    }

    public VCycleLife vCycleLife;
    public UIMain uiMain;
    public AppOnPlaces appOnPlaces;

    /*
    * Esconde o teclado.
    * */
    public void closeKeyboard(Context __context,EditText editText){

        try{

            InputMethodManager imm = (InputMethodManager)__context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // The keyboard is hidden only while the input method is accepting text, but focus is
            // cleared in every case.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

            editText.clearFocus();

        } catch (Exception e){
            Log.e(LLBase.class.toString(),"NullPointerException");
        }

    }

    @Override
    public Extra getObjectInBack() {
        return extra;
    }

    /**
     * A listener that does nothing; it can be attached to views so that they consume clicks
     * without acting on them.
     */
    public OnClickListener onClickEmpty = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

}
