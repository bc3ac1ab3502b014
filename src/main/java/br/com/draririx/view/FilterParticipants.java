/*
 * Builds the participant filter panel from an inflated layout, with sex and relationship check
 * boxes, an age range bar, and clear, cancel and filter actions. Single and in-a-relationship are
 * kept mutually exclusive. The range bar's listener copies the chosen ages into minValue and
 * maxValue, which start at 18 and 60. Pressing filter turns the current state into a Filters
 * object for OnFilterParticipant.onFilter, unless every control is at its default; then the panel
 * is reset and onClear fires instead. show and hide only run slide animations on a given view and
 * report their start and end through FilterTimeline.OnAnimation.
 */
package br.com.draririx.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.draririx.R;
import br.com.draririx.bo.Filters;
import br.com.draririx.helper.Configuration;
import br.com.draririx.helper.Enum.MaritialStatus;
import br.com.draririx.helper.Enum.SexualPreference;
import br.com.draririx.view.helper.RangeSeekBar;

public class FilterParticipants extends LinearLayout {

	RangeSeekBar<Number> rangeSeekBar;
	/**
	 * Current age bounds. They are also the bounds addRange builds a new bar from, and the
	 * defaults verifyIsClear compares against.
	 */
	Number minValue = 18, maxValue = 60;
	int idPlace;

	TextView tvRange;
	CheckBox cbMan, cbWoman, cbSingle, cbInRelationship;
	LinearLayout llRange;
	Button btLimpar;
	/**
	 * Only stored and returned here. Nothing in this class sets it, so callers keep it in step
	 * with show and hide.
	 */
	private boolean isVisible;
	OnFilterParticipant onFilterParticipant;

	public FilterParticipants(Context context, int idPlace,
			OnFilterParticipant onFilterParticipant) {
		super(context);
		this.idPlace = idPlace;
		this.onFilterParticipant = onFilterParticipant;
		((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_filter_peoples, this, true);

		cbMan = (CheckBox) findViewById(R.id.cbMan);
		cbWoman = (CheckBox) findViewById(R.id.cbWoman);
		cbSingle = (CheckBox) findViewById(R.id.cbSingle);
		cbInRelationship = (CheckBox) findViewById(R.id.cbInRelationship);
		tvRange = (TextView) findViewById(R.id.tvRange);
		llRange = (LinearLayout) findViewById(R.id.llRange);
		btLimpar = (Button) findViewById(R.id.btLimpar);

		btLimpar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		// Checking one status box unchecks the other. Unchecking does nothing, so both boxes may
		// be left empty.
		cbSingle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbInRelationship.setChecked(false);
				}
			}
		});

		cbInRelationship.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					cbSingle.setChecked(false);
				}
			}
		});

		this.addRange();
		this.setCustomView();
	}

	/**
	 * Replaces any previous bar rather than resetting it. Both callers reach here with 18 and 60
	 * in minValue and maxValue, so the new bar spans that range.
	 */
	private void addRange() {
		llRange.removeAllViewsInLayout();

		rangeSeekBar = new RangeSeekBar<Number>(minValue, maxValue, getContext());
		rangeSeekBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		llRange.addView(rangeSeekBar);

		rangeSeekBar
				.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
					@Override
					public void onRangeSeekBarValuesChanged(
							RangeSeekBar<?> bar, Number minValue,
							Number maxValue) {
						// Stored as int-valued Numbers, so the intValue checks in verifyIsClear
						// compare whole ages. For example, dragging to 25 and 40 sets the label to
						// "Entre 25 e 40 anos ou mais".
						FilterParticipants.this.minValue = minValue.intValue();
						FilterParticipants.this.maxValue = maxValue.intValue();
						tvRange.setText(String.format("Entre %s e %s anos ou mais", FilterParticipants.this.minValue, FilterParticipants.this.maxValue));
					}
				});
	}

	private void clear() {
		cbMan.setChecked(false);
		cbWoman.setChecked(false);
		cbSingle.setChecked(false);
		cbInRelationship.setChecked(false);
		// The fields are reset before addRange, so the rebuilt bar starts from the defaults. The
		// label is set to the same defaults directly.
		minValue = 18;
		maxValue = 60;
		tvRange.setText(String.format("Entre %s e %s anos ou mais", minValue, maxValue));
		this.addRange();
		// Notifies the owner last, once the controls already show the defaults.
		this.onFilterParticipant.onClear();
	}

	public void setCustomView() {
		TextView tvActionOne = (TextView) findViewById(R.id.tvActionOne);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		TextView tvAction = (TextView) findViewById(R.id.tvAction);

		tvActionOne.setText("Cancelar");
		tvAction.setText("Filtrar");

		tvActionOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilterParticipant.onCancel();
			}
		});

		tvAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!verifyIsClear()) {
					onFilterParticipant.onFilter(filters());
				}
			}
		});

		tvTitle.setText("FILTROS");
	}

	// Caso seja selecionado os botoes padroes nao retorna o filtro
	private boolean verifyIsClear() {
		boolean isClear = false;
		if (!cbWoman.isChecked()
				&& !cbMan.isChecked()
				&& !cbSingle.isChecked()
				&& !cbInRelationship.isChecked()
				&& minValue.intValue() == 18
				&& maxValue.intValue() == 60) {
			// Pressing filter with nothing changed therefore resets the panel and fires onClear,
			// and the caller skips onFilter.
			this.clear();
			isClear = true;
		}
		return isClear;
	}

	/**
	 * Both sex boxes give BOTH, cbMan alone gives SINGLE and cbWoman alone gives WOMAN; neither
	 * leaves the preference unset. Marital status likewise stays unset when neither status box is
	 * checked. Ages are always set. For example, cbWoman and cbSingle with a range of 25 to 40
	 * yield WOMAN, SINGLE, 25 and 40.
	 */
	private Filters filters() {
		Filters filter = new Filters();
		if (cbMan.isChecked() || cbWoman.isChecked()) {

			if (cbMan.isChecked() && cbWoman.isChecked()) {
				filter.setSexualPreference(SexualPreference.BOTH.toString());

			} else if (cbMan.isChecked()) {
				filter.setSexualPreference(SexualPreference.SINGLE.toString());

			} else if (cbWoman.isChecked()) {
				filter.setSexualPreference(SexualPreference.WOMAN.toString());
			} else {
				filter.setSexualPreference(null);
			}
		}

		if (cbSingle.isChecked() || cbInRelationship.isChecked()) {
			if (cbSingle.isChecked()) {
				filter.setMaritalStatus(MaritialStatus.SINGLE.toString());

			} else if (cbInRelationship.isChecked()) {
				filter.setMaritalStatus(MaritialStatus.IN_A_RELATIONSHIP.toString());
			} else {
				filter.setMaritalStatus(null);
			}
		}

		filter.setBeginAge(minValue.intValue());
		filter.setEndAge(maxValue.intValue());

		return filter;
	}

	public void show(View view, FilterTimeline.OnAnimation onAnimation ) {
		this.startAnimation(view, false, onAnimation);
	}

	public void hide(View view, FilterTimeline.OnAnimation onAnimation) {
		this.startAnimation(view, true, onAnimation);
	}

	/**
	 * Hide loads slide_out_to_bottom and show loads slide_in_from_bottom, both with
	 * Configuration.appActivity as context. The animation runs on the passed view, which need not
	 * be this panel, and only forwards its start and end to the callback.
	 */
	private void startAnimation(View view, boolean isHide, final FilterTimeline.OnAnimation onAnimation) {
		Animation animation;
		if (isHide) {
			animation = AnimationUtils.loadAnimation(Configuration.appActivity,
					R.anim.slide_out_to_bottom);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onAnimation.onStart();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimation.onComplete();
				}
			});

			view.startAnimation(animation);
		} else {
			animation = AnimationUtils.loadAnimation(Configuration.appActivity,
					R.anim.slide_in_from_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					onAnimation.onStart();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					onAnimation.onComplete();
				}
			});

			view.startAnimation(animation);
		}
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public interface OnFilterParticipant {
		public void onCancel();

		public void onFilter(Filters filters);

		public void onClear();
	}
}
