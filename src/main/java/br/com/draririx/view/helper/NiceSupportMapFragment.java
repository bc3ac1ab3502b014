package br.com.draririx.view.helper;

import com.google.android.gms.maps.SupportMapFragment;

/*
* O fragment do mapa dos detalhes do local (declarado no layout).
* */
public class NiceSupportMapFragment extends SupportMapFragment {

}
