/*
 * Lets the logged-in user edit their profile: it fills the form from the stored profile, keeps the
 * completion labels current as fields change, and manages the main photo plus five extra photo
 * slots. The camera and gallery flows save the target file and slot in fields before launching an
 * activity, and onActivityResult reads them back by request code. Extra photos are uploaded or
 * deleted at once by SendImage and RemoveImage, and each change is written to the stored user
 * through setListPhotos. Save runs validator, then Update sends the user data, the changed main
 * photo and the extra fields, stores the result and opens ShowProfile.
 */
package br.com.draririx.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.draririx.R;
import br.com.draririx.UIMain;
import br.com.draririx.bo.AddInformation;
import br.com.draririx.bo.AdditionalInformation;
import br.com.draririx.bo.ImagesProfileEdit;
import br.com.draririx.bo.PhotoUrl;
import br.com.draririx.bo.Profile;
import br.com.draririx.bo.User;
import br.com.draririx.bo.UserInfo;
import br.com.draririx.bo.UserLogged;
import br.com.draririx.exception.NetworkException;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.MaritialStatus;
import br.com.draririx.helper.Enum.SexualOrientation;
import br.com.draririx.helper.Enum.SexualPreference;
import br.com.draririx.helper.LLBase;
import br.com.draririx.helper.Layouts;
import br.com.draririx.helper.MessageBox;
import br.com.draririx.helper.Network;
import br.com.draririx.helper.Utils;
import br.com.draririx.view.helper.BitmapHelper;
import br.com.draririx.view.helper.ImageDownloader;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileEdit extends LLBase
{
	/**
	 * Request codes for the main photo; onActivityResult uses them to tell this flow apart from
	 * the extra-slot flows below.
	 */
	private final static int REQUEST_CAMERA_PROFILE = 8881;
	private final static int REQUEST_GALLERY_PROFILE = 8882;
	
	/**
	 * Request codes for the five extra photo slots; the slot itself travels in lastPosition, not
	 * in the code.
	 */
	private final static int REQUEST_CAMERA_ADD = 8883;
	private final static int REQUEST_GALLERY_ADD = 8884;
	
	/**
	 * Local file of the newly chosen main photo; null after Remove. uploadImage sends it on save
	 * only when it is non-empty.
	 */
	String path;
	/**
	 * Target file given to the camera; it is copied into path only when the camera returns
	 * RESULT_OK, so a cancelled capture leaves path unchanged.
	 */
	String cameraPhoto;
	/**
	 * Gender choice set only by checkMale and checkFemale; validator rejects null and registerUser
	 * lowercases it for the server.
	 */
	SexualOrientation sexualOrientation;
	/**
	 * Derived from the two check boxes by onCheckedChangeListener; null when neither is checked,
	 * in which case registerComplements leaves it unset.
	 */
	SexualPreference sexualPreference;
	MaritialStatus maritialStatus = MaritialStatus.NONE;
	/**
	 * Index of the slot waiting for a picker result, used as a list index in onActivityResult; -1
	 * means no slot is pending.
	 */
	int lastPosition;
	/**
	 * Camera target file for an extra slot, kept until REQUEST_CAMERA_ADD returns.
	 */
	String pathAdd;
	
	TextView tvPctProfile;
	TextView tvPctPictures;
	
	Button btUpdatePassword;
	EditText etUser;
	EditText etName;
	Button btBirthday;
	
	ImageButton ibMale;
	ImageButton ibFemale;
	
	ImageView ivProfile;
	LinearLayout llProfile;
	
	EditText etStatus;
	EditText etProfissao;
	
	TextView tvInteressado;
	CheckBox cbFemale;
	CheckBox cbMale;
	Button btRelacionamento;

	/**
	 * Profile of the logged-in user at construction; its photo list drives the slots and the photo
	 * percentage.
	 */
	Profile profile;
	
	// Imagens adicionais
	public static int VIEW_PICTURE_1 = 0;
	/**
	 * Together with VIEW_PICTURE_1 these are slot numbers 0 to 4, used both as positions in
	 * lImagesProfileEdit and as each slot's identification, so the two must stay equal.
	 */
	public static int VIEW_PICTURE_2 = 1;
	public static int VIEW_PICTURE_3 = 2;
	public static int VIEW_PICTURE_4 = 3;
	public static int VIEW_PICTURE_5 = 4;
	/**
	 * Rebuilt from scratch on every initViewsImages call, including after each photo upload or
	 * removal.
	 */
	List<ImagesProfileEdit> lImagesProfileEdit;
	
	/**
	 * True only after a new main photo is shown in this session; it is what adds the Remove item
	 * to the photo dialog.
	 */
	boolean imageEdited;
	
	@SuppressWarnings("deprecation")
	public ProfileEdit(UIMain uiMain)
	{
		super(uiMain, R.layout.view_profile_edit);
		
		// No extra slot is waiting for a picker result yet.
		lastPosition = -1;
		profile = appOnPlaces.getUserLogged().getProfile();
		
		// Referenciando View
		tvPctProfile = (TextView)findViewById(R.id.tvPctProfile);
		tvPctPictures = (TextView)findViewById(R.id.tvPctPictures);
		
		btUpdatePassword = (Button)findViewById(R.id.btUpdatePassword);
		
		etUser = (EditText)findViewById(R.id.etUser);
		etName = (EditText)findViewById(R.id.etName);
		btBirthday = (Button)findViewById(R.id.btBirthday);
		
		ibMale = (ImageButton)findViewById(R.id.ibMale);
		ibFemale = (ImageButton)findViewById(R.id.ibFemale);
		
		ivProfile = (ImageView)findViewById(R.id.ivProfile);
		llProfile = (LinearLayout)findViewById(R.id.llProfile);
		
		etStatus = (EditText)findViewById(R.id.etStatus);
		etProfissao = (EditText)findViewById(R.id.etProfissao);
		
		tvInteressado = (TextView)findViewById(R.id.tvInteressado);
		cbFemale = (CheckBox)findViewById(R.id.cbFemale);
		cbMale = (CheckBox)findViewById(R.id.cbMale);
		btRelacionamento = (Button)findViewById(R.id.btRelacionamento);
		
		// Inserindo informações nos campos
		etUser.setText(profile.getEmail());
		etName.setText(profile.getName());
		
		addTextChange(etUser);
		addTextChange(etName);
		addTextChange(etStatus);
		addTextChange(etProfissao);
		
		try
		{
			// The stored birthday is a timestamp string; it is shown as dd/MM/yyyy, e.g.
			// "2000-03-05T00:00:00.000Z" becomes "05/03/2000". A null or mismatched value lands in
			// the catch and the button keeps its placeholder.
			SimpleDateFormat FORMATTERI18N = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			SimpleDateFormat FORMATTERDATE = new SimpleDateFormat("dd/MM/yyyy");
			Date date = FORMATTERI18N.parse(profile.getDateOfBirth());
			btBirthday.setText(FORMATTERDATE.format(date));
			
			// Black text marks a real date; the placeholder keeps its layout colour, and validator
			// and calculatePctInfos test for that placeholder text.
			if(!btBirthday.getText().toString().equals(getString(R.string.birthday)))
				btBirthday.setTextColor(Color.BLACK);
		}
		catch (Exception e1)
		{
			Log.e(ProfileEdit.class.toString(), "NullPointerException in date");
		}
		
		// Any stored gender other than female selects male, so sexualOrientation is set before the
		// listeners and percentages run.
		if(profile.getGender().equalsIgnoreCase(SexualOrientation.FEMALE.toString()))
			checkFemale();
		else
			checkMale();
		
		// Only a non-empty URL is downloaded; otherwise the layout's default image stays.
		if(!Utils.StringIsNullOrEmpty(profile.getPhotoUrl()))
			ImageDownloader.getInstance(uiMain).downloadPicassoRounded(profile.getPhotoUrl(), ivProfile);
		
		etStatus.setText(profile.getBio());
		etProfissao.setText(profile.getOccupation());
		
		try
		{
			// Female box is checked for WOMAN or BOTH; a missing preference throws here and is
			// only logged, leaving the box unchecked.
			cbFemale.setChecked(profile.getSexualPreference().toString().equals(SexualPreference.WOMAN.toString()) || profile.getSexualPreference().toString().equals(SexualPreference.BOTH.toString()));
		}
		catch (Exception e1)
		{
			Log.e(ProfileEdit.class.toString(), "Error - Sexual Preference");
		}
		
		try
		{
			// Male box is checked for SINGLE or BOTH, matching how onCheckedChangeListener maps an
			// only-male choice to SINGLE.
			cbMale.setChecked(profile.getSexualPreference().toString().equals(SexualPreference.SINGLE.toString()) || profile.getSexualPreference().toString().equals(SexualPreference.BOTH.toString()));
		}
		catch (Exception e1)
		{
			Log.e(ProfileEdit.class.toString(), "Error - Sexual Preference");
		}
		
		// Grey label when no preference is chosen, black otherwise; onCheckedChangeListener
		// applies the same colours later.
		if(!cbMale.isChecked() && !cbFemale.isChecked())
			tvInteressado.setTextColor(Color.parseColor("#CA666666"));
		else
			tvInteressado.setTextColor(Color.BLACK);
		
		// Verificar se já está em um relacionamento
		if(profile.getMaritalStatus(true).equalsIgnoreCase(MaritialStatus.IN_A_RELATIONSHIP.getId())) 
			maritialStatus = MaritialStatus.IN_A_RELATIONSHIP; 
		else if(profile.getMaritalStatus(true).equalsIgnoreCase(MaritialStatus.SINGLE.getId()))
			maritialStatus = MaritialStatus.SINGLE;
		else if(profile.getMaritalStatus(true).equalsIgnoreCase(MaritialStatus.NONE.getId()))
			maritialStatus = MaritialStatus.NONE;
		
		// The button shows the enum id, and the later colour and percentage checks compare this
		// text against the placeholder string.
		btRelacionamento.setText(maritialStatus.getId());
		
		if(!btRelacionamento.getText().toString().equalsIgnoreCase(getString(R.string.status_relationship)))
			btRelacionamento.setTextColor(Color.BLACK);
		
		// Definindo eventos de clique
		btRelacionamento.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showDialogIntership();
			}
		});
		
		// Definindo eventos de clique para
		// CheckBox para direcionamento
		cbFemale.setOnCheckedChangeListener(onCheckedChangeListener);
		// setChecked ran before these listeners were attached, so the listener is invoked once by
		// hand next to derive sexualPreference from the boxes.
		cbMale.setOnCheckedChangeListener(onCheckedChangeListener);
		// a preferência guardada vale enquanto as caixas não mudarem
		onCheckedChangeListener.onCheckedChanged(cbMale, cbMale.isChecked());
		
		// Eventos de clique do botão Data
		btBirthday.setOnClickListener(new View.OnClickListener()
		{
			// Shared by onClick and the date listener; the picker writes its choice here before
			// updateDisplay formats it.
			int year, month, day;
			
			@Override
			public void onClick(View v)
			{
				// The picker always opens at today's date, not at the birthday already shown.
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
				
				new DatePickerDialog(uiMain, myDateSetListener, year, month, day).show();
			}
			
			// Created along with the enclosing anonymous listener, so it can update the same year,
			// month and day fields.
			DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay)
				{
					year = selectedYear;
					month = selectedMonth;
					day = selectedDay;
					updateDisplay();
				}
			};
			
			/**
			 * Metodo que atualiza a data no botão
			 */
			private void updateDisplay()
			{
				// Calendar months start at 0, hence month + 1; choosing 5 March 2000 gives day 5,
				// month 2 and prints "05/03/2000".
				String dd = formatDigits(2, Integer.toString(day));
				String MM = formatDigits(2, Integer.toString(month + 1));
				String yyyy = formatDigits(4, Integer.toString(year));
				
				btBirthday.setTextColor(Color.BLACK);
				btBirthday.setText(new StringBuilder().append(dd).append("/").append(MM).append("/").append(yyyy).toString());
				
				tvPctProfile.setText(calculatePctInfos());
			}
			
			// Left-pads with zeros up to length, e.g. (2, "7") gives "07"; values already that
			// long or longer come back unchanged.
			private String formatDigits(int length, String value)
			{
				if (value.length() < length)
				{
					for (int i = value.length(); i < length; i++)
						value = "0" + value;
					
					return value;
				}
				else
				{
					return value;
				}
			}
		});
		
		ibMale.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				checkMale();
			}
		});
		
		ibFemale.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				checkFemale();
			}
		});
		
		llProfile.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				final CharSequence[] items;
				
				// Remove is offered only once a new photo was picked here, and choosing it clears
				// that pick.
				if(imageEdited)
					items = new CharSequence[]
					{ getString(R.string.take_photo), getString(R.string.choose_existing), getString(R.string.remove) };
				else
					items = new CharSequence[]
					{ getString(R.string.take_photo), getString(R.string.choose_existing) };
				
				AlertDialog.Builder builder = new AlertDialog.Builder(uiMain);
				
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						if (item == 0)
						{
							// The file name comes from the current time in hex under
							// Configuration.getPath(); it is stored in cameraPhoto first because
							// the camera result carries no path.
							File file = new File(Configuration.getPath(), "IMG_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
							Uri uri = Uri.fromFile(file);
							
							cameraPhoto = file.toString();
							
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							
							uiMain.startActivityForResult(intent, REQUEST_CAMERA_PROFILE);
						}
						else if (item == 1)
						{
							// The gallery result only has a content URI; onActivityResult turns it
							// into a file path.
							Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							uiMain.startActivityForResult(intent, REQUEST_GALLERY_PROFILE);
						}
						else if(item == 2)
						{
							// Removal is local: the avatar returns and path is cleared so
							// uploadImage skips the upload, while the stored photo URL is left as
							// it was.
							ivProfile.setImageResource(R.drawable.ic_avatar);
							imageEdited = false;
							path = null;
						}
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		btUpdatePassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Password changes use a separate content view instead of this form.
				uiMain.switchContent(new UpdatePassword(uiMain));
			}
		});
		
		// Initial percentages, then the extra slots and the action bar; both percentage labels are
		// updated again on later edits.
		tvPctProfile.setText(calculatePctInfos());
		tvPctPictures.setText(calculatePctPhotos());
		
		initViewsImages();
		setCustomView();
	}
	
	/**
	 * Every text change in a watched field recomputes the profile percentage; the before and after
	 * callbacks do nothing.
	 */
	private void addTextChange(EditText editText)
	{
		editText.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				tvPctProfile.setText(calculatePctInfos());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}
	
	/**
	 * Item order must match the mapping below: 0 is NONE, 1 is SINGLE, 2 is IN_A_RELATIONSHIP. The
	 * button then shows the chosen label, not the enum id.
	 */
	public void showDialogIntership()
	{
		final CharSequence[] items =
		{	getString(R.string.not_inform), getString(R.string.single), getString(R.string.in_a_relationship)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(uiMain);
		
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				btRelacionamento.setTextColor(Color.BLACK);
				btRelacionamento.setText(items[item]);
				
				if(item == 0)
					maritialStatus = MaritialStatus.NONE;
				else if(item == 1)
					maritialStatus = MaritialStatus.SINGLE;
				else if(item == 2)
					maritialStatus = MaritialStatus.IN_A_RELATIONSHIP;
				
				tvPctProfile.setText(calculatePctInfos());
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Collects one line per failed check and shows them together; returns true only when no check
	 * failed, so Save starts Update only for a valid form.
	 */
	private boolean validator()
	{
		StringBuilder stringBuilder = new StringBuilder();
		boolean result = false;
		
		// E-mail is required only for users who did not sign in through Facebook.
		if(!appOnPlaces.getUserLogged().getProfile().getFacebookUser() && Utils.StringIsNullOrEmpty(etUser))
		{
			// A newline is added only when a message already exists, so the lines come out
			// separated with no leading blank line.
			if(stringBuilder.toString().length() > 0)
				stringBuilder.append("\n");
			stringBuilder.append("- E-mail inválido");
		}
		
		if(Utils.StringIsNullOrEmpty(etName))
		{
			if(stringBuilder.toString().length() > 0)
				stringBuilder.append("\n");
			stringBuilder.append("- Nome inválido");
		}
		
		// The birthday counts as missing while the button still shows its placeholder text.
		if(btBirthday.getText().toString().equals(getString(R.string.birthday)))
		{
			if(stringBuilder.toString().length() > 0)
				stringBuilder.append("\n");
			stringBuilder.append("- Data de nascimento inválida");
		}
		
		if(sexualOrientation == null)
		{
			if(stringBuilder.toString().length() > 0)
				stringBuilder.append("\n");
			stringBuilder.append("- Selecione um gênero");
		}
		
		if(stringBuilder.toString().length() == 0)
			result = true;
		else
			MessageBox.show(uiMain, stringBuilder.toString(), getString(R.string.attention), android.R.drawable.ic_dialog_alert);
			
		return result;
	}
	
	/**
	 * Both boxes give BOTH, only male gives SINGLE, only female gives WOMAN and neither gives
	 * null; the label colour and profile percentage follow each change.
	 */
	OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(cbMale.isChecked() && cbFemale.isChecked())
			{
				sexualPreference = SexualPreference.BOTH;
				isChecked();
			}
			else if(cbMale.isChecked())
			{
				sexualPreference = SexualPreference.SINGLE;
				isChecked();
			}
			else if(cbFemale.isChecked())
			{
				sexualPreference = SexualPreference.WOMAN;
				isChecked();
			}
			else
			{
				sexualPreference = null;
				isUnchecked();
			}
			
			tvPctProfile.setText(calculatePctInfos());
		}
		
		private void isChecked()
		{
			tvInteressado.setText(getString(R.string.interested_in));
			tvInteressado.setTextColor(Color.BLACK);
		}
		
		private void isUnchecked()
		{
			tvInteressado.setText(getString(R.string.interested_in));
			tvInteressado.setTextColor(Color.parseColor("#CA666666"));
		}
	};
	
	/**
	 * Only one gender button is highlighted at a time, and the choice is recorded in
	 * sexualOrientation.
	 */
	private void checkMale()
	{
		ibMale.setImageResource(R.drawable.btn_male_checked);
		ibFemale.setImageResource(R.drawable.btn_female);
		sexualOrientation = SexualOrientation.MALE;
	}
	
	private void checkFemale()
	{
		ibMale.setImageResource(R.drawable.btn_male);
		ibFemale.setImageResource(R.drawable.btn_female_checked);
		sexualOrientation = SexualOrientation.FEMALE;
	}
	
	/**
	 * Nine checks each add 1 to countMax and, when filled, 1 to countTotal. Integer division runs
	 * before Math.round, so the result is truncated: 7 of 9 gives 700 / 9 = 77 and "PERFIL (77%)".
	 */
	private String calculatePctInfos()
	{
		int countMax = 0;
		int countTotal = 0;
		
		if(!Utils.StringIsNullOrEmpty(etProfissao))
			++countTotal;
		++countMax;
		
		if(!Utils.StringIsNullOrEmpty(etName))
			++countTotal;
		++countMax;
		
		// Relationship counts only when the text is neither the placeholder nor the literal "Não
		// informar" label.
		if(!btRelacionamento.getText().toString().equalsIgnoreCase(getString(R.string.status_relationship)) && !btRelacionamento.getText().toString().equalsIgnoreCase("Não informar"))
			++countTotal;
		++countMax;
		
		if(!btBirthday.getText().toString().equalsIgnoreCase(getString(R.string.birthday)))
			++countTotal;
		++countMax;
		
		// This uses the stored photo URL, so a newly picked main photo only counts once it has
		// been saved.
		if(!Utils.StringIsNullOrEmpty(profile.getPhotoUrl()))
			++countTotal;
		++countMax;
		
		if(!Utils.StringIsNullOrEmpty(etUser))
			++countTotal;
		++countMax;
		
		if(cbFemale.isChecked() || cbMale.isChecked())
			++countTotal;
		++countMax;
		
		if(!Utils.StringIsNullOrEmpty(etStatus))
			++countTotal;
		++countMax;
		
		if(sexualOrientation != null)
			++countTotal;
		++countMax;
		
		Integer pct = Math.round((countTotal*100)/countMax);
		
		return "PERFIL (" + pct + "%)";
	}
	
	/**
	 * Each photo is one fifth of the five slots: 3 photos give 300 / 5 = 60, shown as "FOTOS
	 * (60%)".
	 */
	private String calculatePctPhotos()
	{
		Integer pct = Math.round((profile.getPhotos().size()*100)/5);
		
		return "FOTOS (" + pct + "%)";
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case REQUEST_CAMERA_PROFILE:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// The camera wrote to the file chosen before launch; it is decoded, passed
					// through getBitmapCorrect and center-cropped to 720 by 720 for display.
					path = cameraPhoto;
					Bitmap bitmap = BitmapHelper.decodeFile(path);
					bitmap = BitmapHelper.getBitmapCorrect(bitmap, path);
					ivProfile.setImageBitmap(BitmapHelper.scaleCenterCrop(path, bitmap, 720, 720));
					imageEdited = true;
					
					tvPctProfile.setText(calculatePctInfos());
				}
			}
				break;
			case REQUEST_GALLERY_PROFILE:
			{
				// A cancelled pick or an empty result leaves path and the shown image unchanged.
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					
					// Looks up the file path in the MediaStore DATA column; with no row or no such
					// column selectedPath is null and the case stops without changing state.
					Cursor cursor = uiMain.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String selectedPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					if (selectedPath == null)
						break;
					path = selectedPath;
					
					Bitmap bitmap = BitmapHelper.decodeFile(path);
					bitmap = BitmapHelper.getBitmapCorrect(bitmap, path);
					ivProfile.setImageBitmap(BitmapHelper.scaleCenterCrop(path, bitmap, 720, 720));
					imageEdited = true;
					
					tvPctProfile.setText(calculatePctInfos());
				}
			}
				break;
			case REQUEST_CAMERA_ADD:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// lastPosition and pathAdd were set by addPictureClick before the camera
					// opened; both are reset once the upload task starts.
					addOrUpdateImageURL(lImagesProfileEdit.get(lastPosition), pathAdd);
					lastPosition = -1;
					pathAdd = null;
				}
			}
				break;
			case REQUEST_GALLERY_ADD:
			{
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					
					Cursor cursor = uiMain.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String selectedPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					cursor.close();
					if (selectedPath == null)
						break;
					// Same as the camera case, but the file comes from the gallery query above.
					addOrUpdateImageURL(lImagesProfileEdit.get(lastPosition), selectedPath);
					lastPosition = -1;
					pathAdd = null;
				}
				
			}
				break;
		}
	}
	
	/**
	 * Puts a custom action bar in place: Cancelar goes back, and Salvar starts Update only when
	 * validator passes.
	 */
	public void setCustomView()
	{
		View view = Layouts.Inflate(uiMain, R.layout.action_bar_2);
		TextView tvActionOne = (TextView) view.findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) view.findViewById(R.id.tvAction);
		tvActionOne.setText("Cancelar");
		tvAction.setText("Salvar");

		tvActionOne.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				uiMain.back();
			}
		});
		
		tvAction.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (validator())
				{
					new Update().execute();
				}
			}
		});

		tvTitle.setText("EDITAR PERFIL");
		
		ActionBar actionBar = this.getActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	/**
	 * Builds five slot wrappers over the current photo list, loads images for the slots that have
	 * photos and attaches the click handlers.
	 */
	private void initViewsImages()
	{
		lImagesProfileEdit = new ArrayList<>();
		lImagesProfileEdit.add(new ImagesProfileEdit(VIEW_PICTURE_1, profile.getPhotos(), this, R.id.ivPicture1, R.id.pbPicture1, R.id.tvPicture1));
		lImagesProfileEdit.add(new ImagesProfileEdit(VIEW_PICTURE_2, profile.getPhotos(), this, R.id.ivPicture2, R.id.pbPicture2, R.id.tvPicture2));
		lImagesProfileEdit.add(new ImagesProfileEdit(VIEW_PICTURE_3, profile.getPhotos(), this, R.id.ivPicture3, R.id.pbPicture3, R.id.tvPicture3));
		lImagesProfileEdit.add(new ImagesProfileEdit(VIEW_PICTURE_4, profile.getPhotos(), this, R.id.ivPicture4, R.id.pbPicture4, R.id.tvPicture4));
		lImagesProfileEdit.add(new ImagesProfileEdit(VIEW_PICTURE_5, profile.getPhotos(), this, R.id.ivPicture5, R.id.pbPicture5, R.id.tvPicture5));
		
		// Loads one slot per stored photo; the size check stops at five slots even if the list is
		// longer.
		for(int i = 0; i < profile.getPhotos().size(); ++i)
		{
			if(i < lImagesProfileEdit.size())
				setImageURL(lImagesProfileEdit.get(i));
		}
		
		addOnClickListener(lImagesProfileEdit.get(VIEW_PICTURE_1));
		addOnClickListener(lImagesProfileEdit.get(VIEW_PICTURE_2));
		addOnClickListener(lImagesProfileEdit.get(VIEW_PICTURE_3));
		addOnClickListener(lImagesProfileEdit.get(VIEW_PICTURE_4));
		addOnClickListener(lImagesProfileEdit.get(VIEW_PICTURE_5));
	}
	
	/**
	 * A slot with a URL shows the resized image and the "Remover" label; empty slots keep their
	 * layout state.
	 */
	private void setImageURL(ImagesProfileEdit imagesProfileEdit)
	{
		if(!Utils.StringIsNullOrEmpty(imagesProfileEdit.getUrl()))
		{
			ImageDownloader.getInstance(uiMain).downloadPicassoResize(imagesProfileEdit.getUrl(), imagesProfileEdit.getImageView(), 80, 120);
			imagesProfileEdit.getTextView().setText("Remover");
		}
	}
	
	private void addOrUpdateImageURL(ImagesProfileEdit imagesProfileEdit, String url)
	{
		// Iniciando o envio da imagem
		new SendImage(url, imagesProfileEdit).execute();
	}
	
	/**
	 * Clicks are ignored while the slot's progress bar is visible. The label decides the action:
	 * "Adicionar" opens the picker, any other label deletes the photo.
	 */
	private void addOnClickListener(final ImagesProfileEdit imagesProfileEdit)
	{
		imagesProfileEdit.getImageView().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(imagesProfileEdit.getProgressBar().getVisibility() == View.GONE)
				{
					if(imagesProfileEdit.getTextView().getText().toString().equalsIgnoreCase("Adicionar"))
						addPictureClick(imagesProfileEdit);
					else
						new RemoveImage(imagesProfileEdit).execute();
				}
			}
		});
	}
	
	/**
	 * The slot number is stored in lastPosition before either activity starts so onActivityResult
	 * knows which slot to fill; the camera path also records pathAdd.
	 */
	private void addPictureClick(final ImagesProfileEdit imagesProfileEdit)
	{
		final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_existing) };

		AlertDialog.Builder builder = new AlertDialog.Builder(uiMain);
		
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					File file = new File(Configuration.getPath(), "IMG_" + Long.toHexString(System.currentTimeMillis()) + ".jpg");
					Uri uri = Uri.fromFile(file);
					
					pathAdd = file.toString();
					lastPosition = imagesProfileEdit.getIdentification();
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					
					uiMain.startActivityForResult(intent, REQUEST_CAMERA_ADD);
				}
				else if (item == 1)
				{
					lastPosition = imagesProfileEdit.getIdentification();
					
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					uiMain.startActivityForResult(intent, REQUEST_GALLERY_ADD);
				}
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Uploads one extra photo and, on success, writes its URL into the photo list and the slot;
	 * any upload or parse error is swallowed and yields null.
	 */
	class SendImage extends AsyncTask<Void, Void, PhotoUrl>
	{
		String url;
		ImagesProfileEdit imagesProfileEdit;
		
		public SendImage(String url, ImagesProfileEdit imagesProfileEdit)
		{
			this.url = url;
			this.imagesProfileEdit = imagesProfileEdit;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			imagesProfileEdit.getProgressBar().setVisibility(View.VISIBLE);
		}

		@Override
		protected PhotoUrl doInBackground(Void... params)
		{
			PhotoUrl photoUrl = null;
			try
			{
				String json = Network.postImage("user/additionalPhoto", new File(url));
				photoUrl = new Gson().fromJson(json, PhotoUrl.class);
			}
			catch (Exception e)
			{
			}

			return photoUrl;
		}

		@Override
		protected void onPostExecute(PhotoUrl result)
		{
			super.onPostExecute(result);
			
			// The progress bar is hidden even on failure, which lets the slot accept clicks again.
			imagesProfileEdit.getProgressBar().setVisibility(View.GONE);
			
			if (result != null)
			{
				ArrayList<String> listPhotos = profile.getPhotos();
				
				// Verificando se foi adicionado ou atualizado
				if(profile.getPhotos().size() <= imagesProfileEdit.getIdentification())
				{
					listPhotos.add(result.getPhotoUrl());
					profile.setPhotos(listPhotos);
				}
				else
				{
					listPhotos.set(imagesProfileEdit.getIdentification(), result.getPhotoUrl());
				}
				
				imagesProfileEdit.setUrl(result.getPhotoUrl());
				ImageDownloader.getInstance(uiMain).downloadPicassoResize(imagesProfileEdit.getUrl(), imagesProfileEdit.getImageView(), 80, 120);
				imagesProfileEdit.getTextView().setText("Remover");
				
				// Saves the list to the stored user and rebuilds the slots, which also updates
				// their labels.
				setListPhotos(listPhotos);
				
				tvPctPictures.setText(calculatePctPhotos());
			}
		}
	}
	
	/**
	 * Deletes the slot's photo on the server; any exception gives false, and then onPostExecute
	 * changes nothing.
	 */
	class RemoveImage extends AsyncTask<Void, Void, Boolean>
	{
		ImagesProfileEdit imagesProfileEdit;
		
		public RemoveImage(ImagesProfileEdit imagesProfileEdit)
		{
			this.imagesProfileEdit = imagesProfileEdit;
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			Boolean result;
			
			try
			{
				// The photo URL goes into the query string as it is, through String.format.
				Network.delete(String.format("user/additionalPhoto?photoUrl=%s", imagesProfileEdit.getUrl()), true);
				
				result = true;
			}
			catch (Exception e)
			{
				result = false;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			if(result)
			{
				try
				{
					// As fotos seguintes sobem uma posição: a última fica livre.
					lImagesProfileEdit.get(profile.getPhotos().size() - 1).getImageView().setImageResource(R.drawable.ic_take_picture);
					lImagesProfileEdit.get(profile.getPhotos().size() - 1).getTextView().setText("Adicionar");
					imagesProfileEdit.getProgressBar().setVisibility(View.GONE);
					
					ArrayList<String> listPhotos = profile.getPhotos();
					
					// Removes by index only when the slot is inside the list, so later photos move
					// up one position.
					if(imagesProfileEdit.getIdentification() < listPhotos.size())
						listPhotos.remove(imagesProfileEdit.getIdentification());
					
					setListPhotos(listPhotos);
				}
				finally
				{
					// The photo percentage is refreshed even when updating the slots throws.
					tvPctPictures.setText(calculatePctPhotos());
				}
			}
		}
	}
	
	/**
	 * Writes the list to this profile and to the logged-in user, stores that user as JSON, then
	 * rebuilds the slots from the new list.
	 */
	private void setListPhotos(ArrayList<String> listPhotos)
	{
		profile.setPhotos(listPhotos);
		UserLogged userLogged = appOnPlaces.getUserLogged();
		userLogged.getProfile().setPhotos(listPhotos);
		appOnPlaces.setUserLogged(new Gson().toJson(userLogged));
		
		initViewsImages();
	}
	
	/**
	 * Save runs in this order: user data, main photo upload, extra fields, then the local name and
	 * photo. A NetworkException only returns false, and any other error also shows a toast on the
	 * UI thread.
	 */
	class Update extends AsyncTask<Void, Void, Boolean>
	{
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(uiMain, null, "Salvando informações...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			Boolean result;
			
			try
			{
				// Registrando Usuário.
				registerUser();
				
				// The photo is uploaded before registerComplements so its returned URL can be
				// stored with the extra fields.
				PhotoUrl photoUrl = uploadImage();
				
				// Registrando campos complementares.
				if (photoUrl != null)
					registerComplements(photoUrl.getPhotoUrl());
				else
					registerComplements(null);
				
				// Atualizando no app
				UserLogged userLogged = appOnPlaces.getUserLogged();
				userLogged.getProfile().setName(etName.getText().toString());
				
				if(photoUrl != null)
					userLogged.getProfile().setPhotoUrl(photoUrl.getPhotoUrl());
				
				appOnPlaces.setUserLogged(new Gson().toJson(userLogged));
				uiMain.refreshMenu(extra);
				
				result = true;
			}
			catch (NetworkException ne)
			{
				ne.printStackTrace();
				
				result = false;
			}
			catch (Exception e)
			{
				uiMain.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(uiMain, "Erro ao salvar informações!", 2000).show();
					}
				});

				e.printStackTrace();
				result = false;
			}

			return result;
		}

		/**
		 * Sends name, e-mail, lowercase gender and the birthday as shown (dd/MM/yyyy), then stores
		 * them locally with the birthday converted back, e.g. "05/03/2000" to
		 * "2000-03-05T00:00:00.000Z".
		 */
		private void registerUser() throws NetworkException, Exception
		{
			UserInfo userInfo = new UserInfo();
			userInfo.setName(etName.getText().toString());
			userInfo.setEmail(etUser.getText().toString());
			// Safe from null because validator rejects a missing gender before Update starts.
			userInfo.setGender(sexualOrientation.toString().toLowerCase());
			userInfo.setDateOfBirth(btBirthday.getText().toString());

			User user = new User();
			user.setUser(userInfo);
			Network.put("user", new Gson().toJson(user), true);

			// Atualiza perfil.
			UserLogged userLogged = appOnPlaces.getUserLogged();
			Profile profile = userLogged.getProfile();
			profile.setName(userInfo.getName());
			profile.setEmail(userInfo.getEmail());
			profile.setGender(userInfo.getGender());
			profile.setDateOfBirth(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new SimpleDateFormat("dd/MM/yyyy").parse(userInfo.getDateOfBirth())));
			appOnPlaces.setUserLogged(new Gson().toJson(userLogged));
		}

		/**
		 * Sends occupation, bio, marital status and the preference when one is chosen, then copies
		 * them to the stored profile. The photo URL is set only when an upload returned one.
		 */
		private void registerComplements(String photoUrl) throws NetworkException, Exception
		{
			AdditionalInformation additionalInformation = new AdditionalInformation();

			additionalInformation.setOccupation(etProfissao.getText().toString());
			additionalInformation.setBio(etStatus.getText().toString());
			
			if (sexualPreference != null)
				additionalInformation.setSexualPreference(sexualPreference.toString());
				
			additionalInformation.setMaritalStatus(maritialStatus.toString());

			AddInformation addInformation = new AddInformation();
			addInformation.setAdditionalInformation(additionalInformation);

			Network.put("user/additionalInformation", new Gson().toJson(addInformation), true);

			// Atualiza perfil.
			UserLogged userLogged = appOnPlaces.getUserLogged();
			Profile profile = appOnPlaces.getUserLogged().getProfile();
			profile.setOccupation(additionalInformation.getOccupation());
			// Stores the gender in the enum's own case, replacing the lowercase value registerUser
			// saved a moment earlier.
			profile.setGender(sexualOrientation.toString());
			profile.setBio(additionalInformation.getBio());
			profile.setSexualPreference(additionalInformation.getSexualPreference());
			profile.setMaritalStatus(additionalInformation.getMaritalStatus());

			if(!Utils.StringIsNullOrEmpty(photoUrl))
				profile.setPhotoUrl(photoUrl);
			
			userLogged.setPerfil(profile);
			appOnPlaces.setUserLogged(new Gson().toJson(userLogged));
		}

		/**
		 * Uploads the main photo only when a local path exists and differs from the stored photo
		 * URL; otherwise it returns null and the stored URL is kept.
		 */
		private PhotoUrl uploadImage() throws NetworkException, Exception
		{
			PhotoUrl photoUrl = null;

			if(!Utils.StringIsNullOrEmpty(path) && (Utils.StringIsNullOrEmpty(appOnPlaces.getUserLogged().getProfile().getPhotoUrl()) || !appOnPlaces.getUserLogged().getProfile().getPhotoUrl().equals(path)))
			{
				String json = Network.postImage("user/profilePhoto", new File(path));
				photoUrl = new Gson().fromJson(json, PhotoUrl.class);
			}

			return photoUrl;
		}

		/**
		 * The dialog is always dismissed; only success opens ShowProfile, so on failure the user
		 * stays on the form.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			progressDialog.dismiss();
			
			if (result)
				uiMain.switchContent(new ShowProfile(uiMain, extra));
		}
	}
}
