/*
 * Home screen that shows the logo, a Chinese/English language toggle and the app version, and
 * routes taps either to MainPresenterImpl or straight to other screens. providePresenter supplies
 * the presenter, and onPresenterReady requests permissions and fills in the views. The presenter
 * answers through MainView: openPreview after the device host check, openLocalFiles, and
 * onLanguageChanged. onLanguageChanged restarts this activity in a fresh task, just as a tap on
 * the language label does.
 */
package cn.renrimex.fisheye.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.file.FileActivity;
import cn.renrimex.fisheye.help.HelpActivity;
import cn.renrimex.fisheye.appconfig.AppConfig;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.logging.LocaleUtils;
import cn.renrimex.fisheye.logging.PermissionUtils;
import cn.renrimex.fisheye.preview.PreviewActivity;

public class MainActivity extends BaseViewActivity<MainContract.Presenter> implements MainContract.MainView {

    @BindView(R.id.iv_main)
    ImageView ivMain;
    @BindView(R.id.language)
    TextView tvLanguage;
    @BindView(R.id.version)
    TextView tvVersion;
    @BindView(R.id.sp_language)
    Spinner spLanguage;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * The logo resource id is read from the AppConfig singleton on each call rather than fixed in
     * the layout.
     */
    private void updateLogo() {
        ivMain.setImageResource(AppConfig.getInstance().getMainImage());
    }

    private void setupLanguageSwitcher() {
        // The saved language value doubles as the spinner position, so the spinner entries must be
        // ordered to match the LocaleUtils codes; setting it can fire onLanguage, whose presenter
        // call only restarts when isLanguageApplied reports false for that value.
        int lang = LocaleUtils.getSavedLanguage();
        spLanguage.setSelection(lang);

        String strCN = "中文";
        String strEN = "English";

        // Builds "中文 | English": with strCN two chars long, indices 0-1 are Chinese, 2-4 are the "
        // | " separator and English starts at 5, hence the strCN.length() + 3 start below.
        SpannableString spannableString = new SpannableString(strCN + " | " + strEN);
        ForegroundColorSpan zhColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.languageText));
        ForegroundColorSpan enColor = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.languageText_pressed));
        // Code 1 paints Chinese in the pressed color and English in the normal one, code 3 does
        // the reverse, and any other value leaves the whole text in the normal color.
        if (lang == 1) {
            spannableString.setSpan(enColor, 0, strCN.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(zhColor, strCN.length() + 3, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (lang == 3) {
            spannableString.setSpan(zhColor, 0, strCN.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(enColor, strCN.length() + 3, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(zhColor, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Scales the switch icon to the text's full line height (font bottom minus top) while
        // keeping its aspect ratio; for example, a 48x24 icon on a 36px line becomes 72x36.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.main_language_switch);
        Paint.FontMetrics fontMetrics = tvLanguage.getPaint().getFontMetrics();
        float h = fontMetrics.bottom - fontMetrics.top;
        drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * (h / drawable.getIntrinsicHeight())), (int)h);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.languageText_pressed));

        // The ImageSpan covers index oldLen + 1, which is the '|' at index 3, so the tinted icon
        // replaces the bar between the two spaces.
        int oldLen = strCN.length();
        ImageSpan imageSpan = new ImageSpan(drawable);
        spannableString.setSpan(imageSpan, oldLen + 1, oldLen + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLanguage.setText(spannableString);
    }

    /**
     * If the package lookup fails, the version label keeps whatever text the layout gave it and
     * the error is only printed.
     */
    private void showVersion() {
        try {
            String version = "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void backActivity() {
        // When this is the task's root, as it is after recreateSelf clears the task, back moves
        // the whole task to the background instead of finishing the activity.
        if (isTaskRoot()) {
            moveTaskToBack(true);
        } else {
            super.backActivity();
        }
    }

    /**
     * Left empty; view setup runs in onPresenterReady.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The language label switches languages directly through LocaleUtils and restarts without the
     * presenter, while the spinner path goes through presenter.setLanguage.
     */
    @OnClick({R.id.enter_device, R.id.btn_local_file, R.id.help, R.id.language})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter_device:
                presenter.connectRemote();
                break;
            case R.id.btn_local_file:
                presenter.openLocalFiles();
                break;
            case R.id.help:
                HelpActivity.start(this);
                break;
            case R.id.language:
                LocaleUtils.switchLanguage();
                recreateSelf();
                break;
            default:
                break;
        }
    }

    @OnItemSelected(R.id.sp_language)
    public void onLanguage(AdapterView<?> view, View child, int position, long id) {
        // Only the language spinner's selection is forwarded, and its position is passed unchanged
        // as the language code.
        if (view.getId() == R.id.sp_language) {
            presenter.setLanguage(position);
        }
    }

    @Override
    protected MainContract.Presenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected void onPresenterReady() {
        // Passes a null listener, so nothing here waits on the grant; the setup below runs
        // straight away whatever the outcome.
        requestPermission((PermissionUtils.OnPermissionGrantedListener) null);

        int color = ContextCompat.getColor(this, R.color.windowBackground);
        setStatusBarColor(color);

        updateLogo();
        setupLanguageSwitcher();
        showVersion();
        // Makes the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the presenter that providePresenter returns. Subclasses may supply their own.
     */
    protected MainContract.Presenter createPresenter() {
        return new MainPresenterImpl(this);
    }

    @Override
    public void openPreview() {
        PreviewActivity.start(this);
    }

    @Override
    public void openLocalFiles() {
        // Uses request code 7 and opens FileActivity with argument 0 only inside the grant
        // callback (PreviewActivity passes 1).
        requestPermission(7, new PermissionUtils.OnPermissionGrantedListener() {
            @Override
            public void onGranted(int requestCode) {
                FileActivity.start(MainActivity.this, 0);
            }
        });
    }

    @Override
    public void onLanguageChanged() {
        recreateSelf();
    }

    /**
     * NEW_TASK together with CLEAR_TASK finishes every activity in the current task, this one
     * included, so the stack is rebuilt from a new MainActivity; overridePendingTransition(0, 0)
     * suppresses the switch animation.
     */
    private void recreateSelf() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
