/*
 * Lets the user set how the text reads and behaves: font, text size, line spacing, text and
 * background colours, a keep-screen-on toggle and an auto flag, with each choice previewed on one
 * sample TextView. onCreate loads saved values from the "Settin" preferences into the widgets and
 * the preview, and listeners update the preview and fields as the user changes them. onPause
 * writes the fields and the seek bar positions back. The auto flag lives apart in the "automatic"
 * preferences and is written at once through static helpers that any Context can call.
 */
package soft.alvena.farokh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adivery.sdk.Adivery;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Sett extends Activity {
	/**
	 * Both colours are static, so they keep their last values across instances within the process;
	 * onCreate overwrites them from preferences, so yellow only shows if they are read before
	 * that.
	 */
	static int bgColor = Color.YELLOW;
	static int textColor = Color.YELLOW;
	/**
	 * Saved as "silent?"; true means keep the screen on, and the list screens read it to add
	 * FLAG_KEEP_SCREEN_ON.
	 */
	boolean lightOn;
	Typeface typeface;
	String fontName;
	private TextView previewText;
	private SeekBar sizeSeek;
	private TextView autoPlayView;
	CheckBox autoCheck;
	private SeekBar spaceSeek;
	private SharedPreferences preferences;
	private final String adUnitId = "YOUR_ADIVERY_PLACEMENT_ID";

	/**
	 * Returns true when nothing has been stored yet.
	 */
	public static boolean isAutoEnabled(Context c) {
		SharedPreferences settings = c.getSharedPreferences("automatic",
				Context.MODE_PRIVATE);
		return settings.getBoolean("showAuto", true);
	}

	public static void setAutoEnabled(Context c, boolean status) {
		SharedPreferences settings = c.getSharedPreferences("automatic",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("showAuto", status);
		// commit writes synchronously, so the value is on disk before the method returns.
		ed.commit();
	}

	/**
	 * The picker starts at the current bgColor; only OK changes the field and the preview, while
	 * cancel just shows a toast. The colour is saved later, in onPause.
	 */
	void showBgColorPicker(boolean alpha) {
		AmbilWarnaDialog picker = new AmbilWarnaDialog(this, bgColor, alpha,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						Toast.makeText(getApplicationContext(),
								"پس زمینه تغییر کرد", Toast.LENGTH_SHORT)
								.show();
						bgColor = color;
						previewText.setBackgroundColor(color);
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
						Toast.makeText(getApplicationContext(), "لغو",
								Toast.LENGTH_SHORT).show();
					}
				});
		picker.show();
	}

	/**
	 * Works the same way as the background picker, but for textColor and the preview's text
	 * colour.
	 */
	void showTextColorPicker(boolean alpha) {
		AmbilWarnaDialog picker = new AmbilWarnaDialog(this, textColor, alpha,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						Toast.makeText(getApplicationContext(),
								"رنگ قلم متن تغییر کرد", Toast.LENGTH_SHORT)
								.show();
						textColor = color;
						previewText.setTextColor(color);
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
						Toast.makeText(getApplicationContext(), "لغو",
								Toast.LENGTH_SHORT).show();
					}
				});
		picker.show();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sett);
		// status bar color ----------------------------------------------------
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			Drawable background = getResources().getDrawable(R.drawable.toolbar_bg);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
			window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
			window.setBackgroundDrawable(background);
		}
		previewText = (TextView) findViewById(R.id.testTxt);
		sizeSeek = (SeekBar) findViewById(R.id.seekSize);
		spaceSeek = (SeekBar) findViewById(R.id.seekSpace);
		autoPlayView = (TextView) findViewById(R.id.autoPlay);
		// Tapping the label toggles the box in code, and toggle fires no click listener, so the
		// state is saved here too. autoCheck is assigned below, before any click can run this
		// listener.
		autoPlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoCheck.toggle();
				setAutoEnabled(getApplicationContext(), autoCheck.isChecked());
			}
		});
		autoCheck = (CheckBox) findViewById(R.id.checkAuto);
		autoCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAutoEnabled(getApplicationContext(), autoCheck.isChecked());
			}
		});
		// setChecked does not trigger the OnClickListener, so restoring the saved state does not
		// write the preference again.
		autoCheck.setChecked(isAutoEnabled(getApplicationContext()));
		preferences = getSharedPreferences("Settin", Context.MODE_PRIVATE);
		Spinner spinner = (Spinner) findViewById(R.id.spinnerSett);
		spinner.setOnItemSelectedListener(new FontSelectListener());
		// The saved name is also the font file stem, so "farsi" loads farsi.ttf; any other name
		// leaves the spinner at its default position.
		fontName = preferences.getString("typeFont?", "farsi");
		typeface = Typeface.createFromAsset(getAssets(), fontName + ".ttf");
		if (fontName.equals("farsi"))
			spinner.setSelection(0);
		else if (fontName.equals("yekFont"))
			spinner.setSelection(1);
		else if (fontName.equals("nazFont"))
			spinner.setSelection(2);
		else if (fontName.equals("kidFont"))
			spinner.setSelection(3);
		previewText.setTypeface(typeface);

		final ImageView lightView = (ImageView) findViewById(R.id.imgLight);
		// Defaults to true (keep the screen on) when nothing has been saved.
		lightOn = preferences.getBoolean("silent?", true);
		if (!lightOn)
			lightView.setImageResource(R.drawable.screen_off);
		// Flips only the field and the icon; the value reaches preferences in onPause.
		lightView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (lightOn) {
					lightOn = false;
					lightView.setImageResource(R.drawable.screen_off);
					Toast.makeText(getBaseContext(),
							"نور صفحه پس از مدتی خاموش میگردد",
							Toast.LENGTH_SHORT).show();
				} else {
					lightOn = true;
					lightView.setImageResource(R.drawable.screen_on);
					Toast.makeText(getBaseContext(), "نور صفحه روشن میماند",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		TextView bgClick = (TextView) findViewById(R.id.textBg);
		bgClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showBgColorPicker(true);
			}
		});
		TextView textClick = (TextView) findViewById(R.id.colorText);
		textClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTextColorPicker(true);
			}
		});

		// 17 is the size used when none is saved; the size seek bar's progress doubles as the text
		// size, so the two start out equal.
		int defaultSize = 17;
		int kepSize = preferences.getInt("textSize", defaultSize);
		previewText.setTextSize(kepSize);
		sizeSeek.setProgress(kepSize);
		int defSpace = 1;
		int kepSpace = preferences.getInt("textSpace", defSpace);
		// setLineSpacing(add, mult) takes the saved value as extra pixels with multiplier 1, so a
		// value of 5 adds 5 px to each line.
		previewText.setLineSpacing(kepSpace, defSpace);
		spaceSeek.setProgress(kepSpace);
		spaceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int progress,
					boolean touch) {
				// Updates the preview live; the value is saved from the seek bar's progress in
				// onPause.
				previewText.setLineSpacing(progress, 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
			}
		});
		sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar sb, int progress,
					boolean touch) {
				// setTextSize(float) works in sp, so progress 17 means 17 sp.
				previewText.setTextSize(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
			}
		});
		// When nothing is saved, the background defaults to RGB 238,247,254 and the text colour to
		// black.
		bgColor = preferences.getInt("colBg", Color.rgb(238, 247, 254));
		textColor = preferences.getInt("colorText", Color.BLACK);
		previewText.setTextColor(textColor);
		previewText.setBackgroundColor(bgColor);

		Button defaultBtn = (Button) findViewById(R.id.defaultBtn);
		// Resets the preview, seek bars, font and auto flag. Only the auto flag is written at
		// once; the rest is saved on the next onPause. The lookups below use keys equal to the
		// default values, so when those keys are absent they return the fallbacks 17, 1, "farsi",
		// light blue and black.
		defaultBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						"به تنظیمات پیشفرض بازگردانده شد", Toast.LENGTH_LONG)
						.show();
				bgColor = preferences.getInt("#e7f8ff",
						Color.rgb(238, 247, 254));
				textColor = preferences.getInt("#000000", Color.BLACK);
				autoCheck.setChecked(true);
				SharedPreferences settings = getSharedPreferences("automatic",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = settings.edit();
				ed.putBoolean("showAuto", true);
				ed.commit();
				int defaultSize = 17;
				int kepSize = preferences.getInt("17", defaultSize);
				sizeSeek.setProgress(kepSize);
				int defaultSpace = 1;
				int kepSpace = preferences.getInt("1", defaultSpace);
				spaceSeek.setProgress(kepSpace);
				fontName = preferences.getString("farsi", "farsi");
				typeface = Typeface.createFromAsset(getAssets(), fontName
						+ ".ttf");
				previewText.setTypeface(typeface);
				previewText.setLineSpacing(kepSpace, defaultSpace);
				previewText.setTextSize(kepSize);
				previewText.setTextColor(textColor);
				previewText.setBackgroundColor(bgColor);
				// Position 0 matches the position onCreate picks for "farsi".
				spinner.setSelection(0);
			}
		});
		ImageView backMenu = (ImageView) findViewById(R.id.backSett);
		backMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Requests an interstitial ad and shows it only if one is already loaded at this moment;
		// otherwise this call shows nothing.
		Adivery.prepareInterstitialAd(this,adUnitId);
		if (Adivery.isLoaded(adUnitId)) {
			Adivery.showAd(adUnitId);
		}
	}

	/**
	 * Runs each time the screen leaves the foreground, so changes are saved without a save button;
	 * size and spacing are taken from the seek bars rather than the preview.
	 */
	protected void onPause() {
		super.onPause();
		preferences = getSharedPreferences("Settin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("colBg", bgColor);
		editor.putInt("colorText", textColor);
		editor.putString("typeFont?", fontName);
		editor.putBoolean("silent?", lightOn);
		editor.putInt("textSize", sizeSeek.getProgress());
		editor.putInt("textSpace", spaceSeek.getProgress());
		editor.commit();
	}

	/**
	 * The chosen item's text is used as the font file name, so "yekFont" loads yekFont.ttf, and
	 * spinner entries must match asset file names.
	 */
	public class FontSelectListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			fontName = parent.getItemAtPosition(position).toString();
			typeface = Typeface
					.createFromAsset(getAssets(), fontName + ".ttf");
			previewText.setTypeface(typeface);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
