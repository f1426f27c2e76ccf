/*
 * Lets the user pick the app language and toggle auto login, and stores both in Settings. The
 * constructor preselects the spinner from the stored language tag, or from the default locale's
 * tag, and then installs the listeners. Choosing a different language saves it, applies the locale
 * to the dialog's context and to the application, and recreates the hosting activity. The switch
 * writes each change straight to Settings.
 */
package com.jalrotro.kommander.widget;

import app.result.DisplayUtils;
import app.result.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.MyApp;

import java.util.Arrays;
import java.util.Locale;

import logging.Logger;

public class AppSettingsDialog extends Dialog {

    @BindView(2131296569)
    Spinner spinner;
    @BindView(R.id.auto_login)
    SwitchCompat autoLogin;


    public AppSettingsDialog(Context context) {
        super(context, 2131755709);
        setContentView(2131492953);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        final Locale defaultLocale = Locale.getDefault();
        defaultLocale.getLanguage();
        final String[] languages = context.getResources().getStringArray(2130903045);
        String lan = Settings.getInstance().getLanguage();
        if (TextUtils.isEmpty(lan))
            lan = defaultLocale.toLanguageTag();
        Logger.log(lan);
        int language = -1;
        // This is a linear search for an exact tag match. If nothing matches, for example when
        // nothing is stored and the default tag "en-US" is not in the array, language stays -1 and
        // the spinner keeps its initial position.
        for (int i = 0, MAX = languages.length; i < MAX; i++) {
            if (languages[i].equals(lan)) {
                language = i;
                break;
            }
        }
        // Language menu
        if (language >= 0)
            spinner.setSelection(language);
        // Captured after the preselection and used as the old language whenever the stored tag is
        // not one of the listed entries.
        final int shown = spinner.getSelectedItemPosition();
        // The spinner can report its initial selection here too. The equality check keeps that
        // from re-applying the language already stored, or the one first shown when none matches.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String oldLan = Settings.getInstance().getLanguage();
                // A stored tag outside the list counts as the entry first shown, so choosing that
                // same entry again changes nothing.
                if (!Arrays.asList(languages).contains(oldLan))
                    oldLan = languages[shown];
                String newLan = languages[position];
                if (newLan.equals(oldLan))
                    return;

                // The recreate below casts context to Activity, so this dialog must be built with
                // an Activity.
                Locale locale = Locale.forLanguageTag(languages[position]);
                Settings.getInstance().setLanguage(newLan);
                DisplayUtils.applyLocale(context, locale);
                DisplayUtils.applyLocale(MyApp.getInstance(), locale);

                // recreate activity
                ((Activity) context).recreate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The state is set before the listener is attached, so loading the stored value does not
        // write it back.
        autoLogin.setChecked(Settings.getInstance().isAutoLogin());
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setAutoLogin(isChecked);
            }
        });

    }

    /**
     * This has no id of its own; the binding class attaches it to btn_close.
     */
    @OnClick
    void close() {
        dismiss();
    }
}
