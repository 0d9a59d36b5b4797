/*
 * Lets the user pick one of three language options (automatic, Chinese, English), marks the chosen
 * row with its check image, and applies the choice only when the header's right-hand text is
 * tapped. onCreate reads the stored "Language" int (default 0) and marks the matching row. It also
 * sets the shared Configuration's locale. Each row click updates the marks, the locale and the
 * language field together, so the three stay in step. Saving writes the int back and applies the
 * configuration to the base context's resources. It then starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.mirero.ecloud.manager.IMManager;

import java.util.Locale;

public class LanguageActivity extends BaseActivity {

    private RelativeLayout auto;
    private RelativeLayout china;
    private RelativeLayout english;

    private ImageView iv_auto;
    private ImageView iv_china;
    private ImageView iv_english;

    /**
     * Option code kept in step with the visible mark and the configured locale: 0 automatic, 1
     * Chinese, 2 English. The save action stores this value.
     */
    private int language;

    private TextView tv_right;

    /**
     * Both are taken once in onCreate; every selection then sets config.locale on this same
     * object, so the save action can hand it to updateConfiguration.
     */
    Resources resource;
    Configuration config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resource = getResources();
        config = resource.getConfiguration();

        setContentView(R.layout.activity_language);

        setHeadTitle(getString(R.string.setting_tv_language));
        setHeadBackBtn();

        tv_right = (TextView) findViewById(R.id.head_tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.text_save));

        auto = (RelativeLayout) findViewById(R.id.language_auto);
        china = (RelativeLayout) findViewById(R.id.language_china);
        english = (RelativeLayout) findViewById(R.id.language_english);

        iv_auto = (ImageView) findViewById(R.id.language_iv_auto);
        iv_china = (ImageView) findViewById(R.id.language_iv_china);
        iv_english = (ImageView) findViewById(R.id.language_iv_english);

        // A stored value outside 0 to 2 matches no case, so no row is marked and the locale stays
        // as the configuration already had it.
        language = getSaveIntData("Language", 0);
        switch (language) {
            case 0:
                iv_auto.setVisibility(View.VISIBLE);
                config.locale = Locale.getDefault();
                break;
            case 1:
                iv_china.setVisibility(View.VISIBLE);
                config.locale = Locale.CHINA;
                break;
            case 2:
                iv_english.setVisibility(View.VISIBLE);
                config.locale = Locale.ENGLISH;
                break;
        }

        auto.setOnClickListener(l);
        china.setOnClickListener(l);
        english.setOnClickListener(l);
        tv_right.setOnClickListener(l);

    }

    View.OnClickListener l = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each row case sets all three marks explicitly, so exactly one check image is visible
            // after any row click, whatever onCreate showed.
            switch (v.getId()) {
                case R.id.language_auto:
                    iv_auto.setVisibility(View.VISIBLE);
                    iv_china.setVisibility(View.INVISIBLE);
                    iv_english.setVisibility(View.INVISIBLE);
                    config.locale = Locale.getDefault();
                    language = 0;
                    break;
                case R.id.language_china:
                    iv_auto.setVisibility(View.INVISIBLE);
                    iv_china.setVisibility(View.VISIBLE);
                    iv_english.setVisibility(View.INVISIBLE);
                    config.locale = Locale.CHINA;
                    language = 1;
                    break;
                case R.id.language_english:
                    iv_auto.setVisibility(View.INVISIBLE);
                    iv_china.setVisibility(View.INVISIBLE);
                    iv_english.setVisibility(View.VISIBLE);
                    config.locale = Locale.ENGLISH;
                    language = 2;
                    break;
                case R.id.head_tv_right:
                    // The code is stored before the restart, so the next LanguageActivity reads it
                    // back in onCreate and marks the same row.
                    saveData("Language", language);

                    if (!GlobalPamas.COMPANY.equals("1")) {
                        // Automatic (0) is passed to IMManager as 1, so the value sent is only
                        // ever 1 or 2. For example, choosing English sends 2 and choosing
                        // automatic sends 1.
                        IMManager.getInstance().setLanguage(language == 0 ? 1 : language);
                    }

                    getBaseContext().getResources().updateConfiguration(config, null);
                    Intent intent = new Intent();
                    intent.setClass(LanguageActivity.this, MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the
                    // activities above it are removed instead of a new screen being stacked on
                    // top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
}
