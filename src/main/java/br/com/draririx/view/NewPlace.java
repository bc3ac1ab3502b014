/*
 * Shows a form for suggesting a new place and sends the suggestion to the server. When the extra
 * carries a PlacesFoursquareOut record, the form starts filled from it. The category comes back
 * from the DialogCategory activity and the photo from the camera or the gallery; all of these
 * results arrive through onActivityResult. The chosen photo path is kept in appOnPlaces, where the
 * Save task reads it. Save first uploads the photo, then posts the place as JSON, using the
 * categoryId/subCategoryId, price and text fields gathered here.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.Extra;
import br.com.draririx.bo.PhotoUrl;
import br.com.draririx.bo.PlacesFoursquareOut;
import br.com.draririx.bo.location.Address;
import br.com.draririx.bo.location.Phone;
import br.com.draririx.bo.location.Phone_;
import br.com.draririx.bo.location.SuggestedPlace;
import br.com.draririx.bo.location.SuggestedPlace_;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.BitmapHelper;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class NewPlace extends LLBase {

    ImageView ivLocation;
    LinearLayout llLocation;
    EditText etNome;
    Button btCategoria;
    EditText etEndereco;
    EditText etDDD;
    EditText etTelefone;
    EditText etSite;
    Button btValue;
    Button btValueS;
    Button btValueSS;
    Button btValueSSS;
    Button btValueSSSS;
    /**
     * Null when there is no extra or the extra has no record under this key. It decides the
     * prefill, the origin and the external reference sent on save.
     */
    PlacesFoursquareOut placesFoursquareOut;

    /**
     * Both stay 0 until DialogCategory returns a result. Save is refused while subCategoryId is 0.
     */
    int categoryId;
    int subCategoryId;
    /**
     * Index of the selected price button, 0 to 4, as set by updateButtons.
     */
    int price = 0;
    /**
     * Set true by setImage and false by the Remove option. It decides whether the photo menu
     * offers Remove.
     */
    boolean imageEdited;
    /**
     * Path given to the camera as its output file. The 1002 result reads this field rather than
     * the returned Intent.
     */
    String cameraPhoto;

    public NewPlace(UIMain uiMain, Extra extra) {
        super(uiMain, R.layout.view_location, extra);
        // Clears the shared photo path so that a path left by an earlier screen is neither shown
        // nor uploaded from this form.
        appOnPlaces.setUrlPhoto(null);

        if (extra != null)
            this.placesFoursquareOut = extra.get(PlacesFoursquareOut.class.toString(), PlacesFoursquareOut.class, null);

        llLocation = (LinearLayout) findViewById(R.id.llLocation);
        ivLocation = (ImageView) findViewById(R.id.ivLocation);
        etNome = (EditText) findViewById(R.id.etNome);
        btCategoria = (Button) findViewById(R.id.btCategoria);
        etEndereco = (EditText) findViewById(R.id.etEndereco);
        etDDD = (EditText) findViewById(R.id.etDDD);
        etTelefone = (EditText) findViewById(R.id.etTelefone);
        etSite = (EditText) findViewById(R.id.etSite);
        btValue = (Button) findViewById(R.id.btValue);
        btValueS = (Button) findViewById(R.id.btValueS);
        btValueSS = (Button) findViewById(R.id.btValueSS);
        btValueSSS = (Button) findViewById(R.id.btValueSSS);
        btValueSSSS = (Button) findViewById(R.id.btValueSSSS);

        // All five price buttons share one listener, which takes the price from the tag of the
        // clicked view.
        btValue.setOnClickListener(onClickListener);
        btValueS.setOnClickListener(onClickListener);
        btValueSS.setOnClickListener(onClickListener);
        btValueSSS.setOnClickListener(onClickListener);
        btValueSSSS.setOnClickListener(onClickListener);

        btCategoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fails before opening the dialog when categories are not loaded
                    List<br.com.draririx.bo.filter.Category> categories = Configuration.appOnPlaces.getCategories().getCategories();
                    Intent intent = new Intent(uiMain, DialogCategory.class);
                    uiMain.startActivityForResult(intent, DialogCategory.REQUEST_CODE);
                } catch (Exception e) {
                    Log.e(FilterTimeline.class.toString(), "Error show Category");
                }
            }
        });

        llLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence[] items;
                // The handler below relies on item positions: 0 is camera, 1 is gallery and 2 is
                // Remove. Position 2 is listed only after a photo was set.
                if (imageEdited)
                    items = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_existing),
                            getString(R.string.remove)};
                else
                    items = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_existing)};

                AlertDialog.Builder builder = new AlertDialog.Builder(uiMain);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // The name comes from the current time in hex. For example, 255 ms
                            // gives "IMG_ff.jpg" inside Configuration.getPath().
                            File file = new File(Configuration.getPath(), "IMG_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
                            Uri outputFileUri = Uri.fromFile(file);
                            cameraPhoto = file.toString();
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                            // Request codes 1001 (gallery) and 1002 (camera) are matched in
                            // onActivityResult.
                            uiMain.startActivityForResult(takePictureIntent, 1002);
                        } else if (item == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            uiMain.startActivityForResult(intent, 1001);
                        } else if (item == 2) {
                            // Clearing the shared path makes uploadImage skip the upload, so the
                            // suggestion carries no photo.
                            ivLocation.setImageResource(R.drawable.ic_avatar);
                            appOnPlaces.setUrlPhoto(null);
                            imageEdited = false;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The prefilled photo is only downloaded into the view. appOnPlaces keeps no path for it,
        // so it is not uploaded unless the user picks a new photo.
        if (placesFoursquareOut != null) {
            ImageDownloader.getInstance(uiMain).downloadPicassoRounded(placesFoursquareOut.getPhotoUrl(), ivLocation);
            etNome.setText(placesFoursquareOut.getName());
            etEndereco.setText(placesFoursquareOut.getAddress());
            etDDD.setText(placesFoursquareOut.getDdd());
            etTelefone.setText(placesFoursquareOut.getPhone());
            etSite.setText(placesFoursquareOut.getSiteUrl());
            // Also stores the record's price in the price field.
            updateButtons(placesFoursquareOut.getPrice());
        }

        setCustomView();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must parse as an int, or NumberFormatException is thrown. updateButtons only
            // highlights the values 0 to 4.
            updateButtons(Integer.parseInt(v.getTag().toString()));
        }
    };

    /**
     * Stores the value, then paints only the matching button blue with white text, and every other
     * button white with blue text. The outer two use rounded drawables instead of plain colours.
     * For example, value 2 highlights btValueSS alone. A value outside 0 to 4 is still stored but
     * highlights nothing.
     */
    private void updateButtons(int value) {
        price = value;

        btValue.setBackgroundResource(value == 0 ? R.drawable.left_around_blue : R.drawable.left_around_white);
        btValue.setTextColor(value == 0 ? Color.parseColor("#FFFFFF") : Color.parseColor("#365c9e"));
        btValueS.setBackgroundColor(value == 1 ? Color.parseColor("#365c9e") : Color.parseColor("#FFFFFF"));
        btValueS.setTextColor(value == 1 ? Color.parseColor("#FFFFFF") : Color.parseColor("#365c9e"));
        btValueSS.setBackgroundColor(value == 2 ? Color.parseColor("#365c9e") : Color.parseColor("#FFFFFF"));
        btValueSS.setTextColor(value == 2 ? Color.parseColor("#FFFFFF") : Color.parseColor("#365c9e"));
        btValueSSS.setBackgroundColor(value == 3 ? Color.parseColor("#365c9e") : Color.parseColor("#FFFFFF"));
        btValueSSS.setTextColor(value == 3 ? Color.parseColor("#FFFFFF") : Color.parseColor("#365c9e"));
        btValueSSSS.setBackgroundResource(value == 4 ? R.drawable.right_around_blue : R.drawable.right_around_white);
        btValueSSSS.setTextColor(value == 4 ? Color.parseColor("#FFFFFF") : Color.parseColor("#365c9e"));
    }

    @Override
    public boolean onBack() {
        // Returns to AddPlace and hands back the same extra it received.
        uiMain.switchContent(new AddPlace(uiMain, extra));
        return false;
    }

    public void setCustomView() {
        View v = Layouts.Inflate(uiMain, R.layout.action_bar_2);
        TextView tvActionOne = (TextView) v.findViewById(R.id.tvActionOne);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        TextView actionTwo = (TextView) v.findViewById(R.id.tvAction);

        tvActionOne.setText("Cancelar");
        actionTwo.setText("Salvar");

        tvActionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiMain.switchContent(new AddPlace(uiMain, extra));
            }
        });

        actionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, then address, then category. The first one that fails
                // shows its message and the save does not start.
                if (Utils.StringIsNullOrEmpty(etNome)) {
                    MessageBox.show(uiMain, "Nome do local obrigatório!");
                } else if (Utils.StringIsNullOrEmpty(etEndereco)) {
                    MessageBox.show(uiMain, "Endereço obrigatório!");
                } else if (subCategoryId == 0) {
                    MessageBox.show(uiMain, "Selecione uma categoria!");
                } else {
                    // A new task is created on each click, since an AsyncTask instance can be
                    // executed only once.
                    new Save().execute();
                }
            }
        });

        tvTitle.setText("SUGERIR UM LOCAL");

        ActionBar actionBar = getActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
        // DISPLAY_SHOW_CUSTOM alone shows the inflated bar in place of the default title and home
        // views.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // This runs whatever the resultCode. If the dialog returns no data, getIntExtra
            // throws, the catch below swallows it, and the earlier category stays.
            if (requestCode == DialogCategory.REQUEST_CODE) {
                categoryId = data.getIntExtra(DialogCategory.CATEGORY, 0);
                subCategoryId = data.getIntExtra(DialogCategory.SUBCATEGORY, 0);
                setTextButton();
            }

            switch (requestCode) {
                case 1001:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();
                        // Asks the media provider for the file path column of the picked image.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = uiMain.getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Only the first row is read.
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // The stored path is what setImage shows and what uploadImage later sends.
                        appOnPlaces.setUrlPhoto(cursor.getString(columnIndex));
                        cursor.close();
                        setImage();
                    }
                    break;
                case 1002:
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera wrote to the file named in EXTRA_OUTPUT, so the saved path is
                        // used as is.
                        appOnPlaces.setUrlPhoto(cameraPhoto);
                        setImage();
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure in the branches above ends here with this fixed message, and the form is
            // left as it was.
            Log.e(NewPlace.class.toString(), "NullPointerException in result");
        }
    }

    /**
     * Finds the category whose id matches categoryId, then the subcategory matching subCategoryId,
     * and shows that subcategory's name in black. If nothing matches, the button keeps its text. A
     * null category list is caught and logged.
     */
    private void setTextButton() {
        try {
            List<br.com.draririx.bo.filter.Category> categories = Configuration.appOnPlaces.getCategories().getCategories();
            for (br.com.draririx.bo.filter.Category category : categories) {
                if (category.getId() == categoryId)
                    for (br.com.draririx.bo.filter.SubCategory subCategory : category.getSubCategories()) {
                        if (subCategory.getId() == subCategoryId) {
                            btCategoria.setText(subCategory.getName());
                            btCategoria.setTextColor(Color.BLACK);
                        }
                    }
            }
        } catch (Exception e) {
            Log.d(FilterTimeline.class.toString(), "Não existem categorias");
        }
    }

    private void setImage() {
        // Decodes the file, passes the bitmap and path to getBitmapCorrect, then center-crops the
        // result to 720 by 720 for display. It then marks the image as edited so Remove is
        // offered.
        Bitmap bitmap = BitmapHelper.decodeFile(appOnPlaces.getUrlPhoto());
        Bitmap bitmapCorrect = BitmapHelper.getBitmapCorrect(bitmap, appOnPlaces.getUrlPhoto());
        ivLocation.setImageBitmap(BitmapHelper.scaleCenterCrop(appOnPlaces.getUrlPhoto(), bitmapCorrect, 720, 720));
        imageEdited = true;
    }

    /**
     * Shows a progress dialog on the UI thread, builds and posts the suggestion on a background
     * thread, then dismisses the dialog and reports the outcome back on the UI thread.
     */
    class Save extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(uiMain, null, "Salvando...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception from the upload or the post makes the result false. Its message is
            // shown through runOnUiThread, because doInBackground runs off the UI thread.
            boolean result = true;
            try {
                PhotoUrl photoUrl = uploadImage();

                SuggestedPlace suggestedPlace = new SuggestedPlace();
                final SuggestedPlace_ suggestedPlace_ = new SuggestedPlace_();

                // The origin is "USER" for a place typed by hand and "FOURSQUARE" when the form
                // came from a passed record.
                if (placesFoursquareOut == null)
                    suggestedPlace_.setOrigin("USER");
                else
                    suggestedPlace_.setOrigin("FOURSQUARE");

                // A null photoUrl leaves the photo unset. This happens when nothing was uploaded.
                if (photoUrl != null)
                    suggestedPlace_.setPhoto(photoUrl.getPhotoUrl());

                Address address = new Address();
                address.setStreet(etEndereco.getText().toString());
                // Coordinates come from the app's current location, not from the typed address.
                address.setLatitude(Configuration.appOnPlaces.getLocation().getLatitude());
                address.setLongitude(Configuration.appOnPlaces.getLocation().getLongitude());
                // The street number is always sent as "0".
                address.setNumber(Integer.toString(0));

                Phone phone = new Phone();
                Phone_ phone_ = new Phone_();
                phone_.setDdd(etDDD.getText().toString());
                phone_.setNumber(etTelefone.getText().toString());
                phone.setPhone(phone_);

                br.com.draririx.bo.location.SubCategory subCategory = new br.com.draririx.bo.location.SubCategory();
                subCategory.setId(subCategoryId);

                suggestedPlace_.setAddress(address);
                suggestedPlace_.setPhone(phone);
                // Sent as text, so a price of 3 goes out as "3".
                suggestedPlace_.setPrice(Integer.toString(price));
                suggestedPlace_.setSubCategory(subCategory);

                if (placesFoursquareOut != null)
                    suggestedPlace_.setExternalReference(placesFoursquareOut.getFoursquareId());

                suggestedPlace_.setName(etNome.getText().toString());
                suggestedPlace.setSuggestedPlace(suggestedPlace_);

                // The whole SuggestedPlace wrapper is serialized, so the JSON has a single
                // suggestedPlace object.
                Network.post("suggestedPlace", new Gson().toJson(suggestedPlace), true);
            } catch (final Exception e) {
                uiMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBox.show(uiMain, e.getMessage());
                    }
                });
                result = false;
            }

            return result;
        }

        // Uploads the chosen photo unless it is the logged user's profile photo
        private PhotoUrl uploadImage() throws NetworkException, Exception {
            PhotoUrl photoUrl = null;
            // An empty or null path returns null, and no upload happens. A path equal to the
            // logged user's profile photo URL is not uploaded either. If the profile URL is empty,
            // any chosen path is uploaded.
            if (!Utils.StringIsNullOrEmpty(appOnPlaces.getUrlPhoto())) {
                if (Utils.StringIsNullOrEmpty(appOnPlaces.getUserLogged().getProfile().getPhotoUrl()) || !appOnPlaces.getUserLogged().getProfile()
                        .getPhotoUrl().equals(appOnPlaces.getUrlPhoto())) {
                    String json = Network.postImage("place/photo", new File(appOnPlaces.getUrlPhoto()));
                    // The upload response is parsed as JSON into a PhotoUrl.
                    photoUrl = new Gson().fromJson(json, PhotoUrl.class);
                }
            }
            return photoUrl;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog is dismissed before either outcome, so it never stays on screen after the
            // task ends.
            progressDialog.dismiss();

            if (result) {
                Toast.makeText(uiMain, "Sugestão enviada com sucesso. Obrigado!", 2000).show();
                // After success the form is replaced by the TimeLine. After a failure the form
                // stays with its fields kept, so the user can save again.
                uiMain.switchContent(new TimeLine(uiMain));
            } else {
                Toast.makeText(uiMain, "Erro ao enviar sugestão.", 2000).show();
            }
        }
    }


}
