/*
 * Keeps an integer preference that is edited with a SeekBar built as the dialog's view. The range
 * comes from android:max and defaults to 100.
 */
package com.dorralio.aquarium;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A whole number from 0 to android:max, picked on a seek bar in a dialog and kept as an int.
 */
public class SeekBarPreference extends DialogPreference {

	private final int max;
	private int value;
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only android:max is requested, so index 0 of the TypedArray is that attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.max});
		max = a.getInt(0, 100);
		a.recycle();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// With nothing to restore, the XML default is written at once, so readers of the
		// SharedPreferences see it before the dialog is ever opened.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restorePersistedValue) persistInt(value);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(value);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancel, or a change listener that returns false, leaves both the field and the stored
		// value as they were.
		if (positiveResult && callChangeListener(seekBar.getProgress())) {
			value = seekBar.getProgress();
			persistInt(value);
		}
	}
}
