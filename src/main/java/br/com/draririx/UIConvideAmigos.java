/*
 * Invite-friends screen with four share targets, each of which builds its own invitation text. The
 * contacts entry opens the SMS composer with the body prefilled. The WhatsApp entry sends plain
 * text to that app after checking that it is installed. The Facebook entry publishes a feed post
 * through SimpleFacebook. The Twitter entry targets the official app's share activity when one can
 * be resolved and otherwise opens the web tweet page with the text in the URL. The custom action
 * bar offers only a back icon that finishes the screen.
 */
package br.com.draririx;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.helper.ActivityBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;

import java.util.List;

public class UIConvideAmigos extends ActivityBase{

    LinearLayout llContatos;
    LinearLayout llWhatsApp;
    LinearLayout llFacebook;
    LinearLayout llTwitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(UIConvideAmigos.this, R.layout.view_convide_amigos);

        llContatos = (LinearLayout)findViewById(R.id.llContatos);
        llWhatsApp = (LinearLayout)findViewById(R.id.llWhatsApp);
        llFacebook = (LinearLayout)findViewById(R.id.llFacebook);
        llTwitter = (LinearLayout)findViewById(R.id.llTwitter);

        llContatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "Já sabe qual o melhor lugar para ir agora? Baixe agora o aplicativo OnPlaces em http://www.app-site.example";

                // An "sms:" URI with no number opens a messaging app without a recipient; the text
                // goes in through the "sms_body" extra, not the URI.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", message);
                startActivity(sendIntent);
            }
        });

        llWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPackageInfo throws NameNotFoundException when the package is absent; that
                // exception is the install check and ends in the toast below.
                PackageManager pm=getPackageManager();

                try {
                    String message = "Já sabe qual o melhor lugar para ir agora?\n" +
                            "Onde seus amigos estão?\n" +
                            "Que tal interagir com as pessoas que estão no mesmo lugar que você?\n" +
                            "Confira o aplicativo OnPlaces.\n" +
                            "Você ainda não está on? Então baixe agora em http://www.app-site.example";

                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");

                    PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

                    // Setting the package limits the chooser to activities in that app.
                    waIntent.setPackage(info.packageName);
                    waIntent.putExtra(Intent.EXTRA_TEXT, message);

                    startActivity(Intent.createChooser(waIntent, "Share with"));

                }catch(PackageManager.NameNotFoundException e){

                    Toast.makeText(UIConvideAmigos.this, "WhatsApp não instalado.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String message = "Já sabe qual o melhor lugar para ir agora?\n" +
                            "Onde seus amigos estão?\n" +
                            "Que tal interagir com as pessoas que estão no mesmo lugar que você?\n" +
                            "Confira o aplicativo OnPlaces.\n" +
                            "Você ainda não está on? Então baixe agora em http://www.app-site.example";

                    // The post carries the message together with a name and a link.
                    Feed.Builder feedBuilder = new Feed.Builder().setMessage(message);
                    feedBuilder.setName("OnPlaces");
                    feedBuilder.setLink("www.app-site.example");

                    Feed feed = feedBuilder.build();
                    SimpleFacebook sf = SimpleFacebook.getInstance(UIConvideAmigos.this);
                    // No listener is passed to publish, so the success box below is shown as soon
                    // as publish returns without throwing; any exception shows the error box
                    // instead.
                    sf.publish(feed, null);

                    MessageBox.show(UIConvideAmigos.this, "Compartilhado com sucesso!");
                }catch (Exception e){
                    MessageBox.show(UIConvideAmigos.this, "Erro ao compartilhar no facebook");
                }
            }
        });

        llTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same text as the WhatsApp and Facebook entries; it is repeated in each listener,
                // so a wording change has to be made in all three.
                String message = "Já sabe qual o melhor lugar para ir agora?\n" +
                        "Onde seus amigos estão?\n" +
                        "Que tal interagir com as pessoas que estão no mesmo lugar que você?\n" +
                        "Confira o aplicativo OnPlaces.\n" +
                        "Você ainda não está on? Então baixe agora em http://www.app-site.example";

                Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                tweetIntent.putExtra(Intent.EXTRA_TEXT, message);
                tweetIntent.setType("text/plain");

                PackageManager packManager = getPackageManager();
                // Lists every activity that can take this plain-text ACTION_SEND, so the loop can
                // pick the official app out of them.
                List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);

                // Look for the official Twitter app; fall back to the web intent otherwise
                boolean resolved = false;
                for(ResolveInfo resolveInfo: resolvedInfoList){
                    // The first activity whose package starts with "com.twitter.android" is
                    // chosen. setClassName addresses it directly, so no chooser appears.
                    if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
                        tweetIntent.setClassName(
                                resolveInfo.activityInfo.packageName,
                                resolveInfo.activityInfo.name );
                        resolved = true;
                        break;
                    }
                }
                if(resolved){
                    startActivity(tweetIntent);
                }else{
                    Intent i = new Intent();
                    i.putExtra(Intent.EXTRA_TEXT, "Teste");

                    i.setAction(Intent.ACTION_VIEW);
                    // Uri.encode percent-escapes the text so that it fits in the query; for
                    // example, a space becomes %20 and a newline becomes %0A.
                    i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message) + "&via=profileName"));
                    startActivity(i);

                    // The toast appears after the web intent has been started, so it shows over
                    // whichever app handles that URL.
                    Toast.makeText(UIConvideAmigos.this, "Twitter app isn't found", Toast.LENGTH_LONG).show();
                }



            }
        });

        setCustomView();
    }

    public void setCustomView(){
        // Same bar layout as the other option screens: the back icon finishes the activity and the
        // right-hand action is hidden.
        View customView = Layouts.Inflate(UIConvideAmigos.this, R.layout.action_bar);
        ImageView ivAction = (ImageView)customView.findViewById(R.id.ivAction);
        TextView tvTitle = (TextView)customView.findViewById(R.id.tvTitle);
        TextView tvAction = (TextView)customView.findViewById(R.id.tvAction);

        ivAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle.setText("CONVIDE AMIGOS");
        tvAction.setVisibility(View.GONE);

        ActionBar actionBar = getActionBar();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(customView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

}
