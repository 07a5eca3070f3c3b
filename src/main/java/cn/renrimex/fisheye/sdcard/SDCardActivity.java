/*
 * Screen that shows SD card usage and formatting progress in a CirclePercentView. The presenter
 * pushes capacity and format events. Each handler sets the view's fill mode and the
 * FormatTextProvider state, and the provider turns the view's percent into the center text. The
 * format button asks for confirmation before calling formatSdcard. Two seconds after a format
 * completes, registerListener is called again so the card is read afresh.
 */
package cn.renrimex.fisheye.sdcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renrimex.fisheye.base.BaseContract;
import cn.renrimex.fisheye.base.BaseViewActivity;
import cn.renrimex.fisheye.base.FisheyeApplication;
import cn.renrimex.fisheye.lsx.R;
import cn.renrimex.fisheye.logging.DialogHelper;
import cn.renrimex.fisheye.logging.Logger;
import cn.renrimex.fisheye.widget.CirclePercentView;

import java.util.Locale;

public class SDCardActivity extends BaseViewActivity implements SDCardContract.SDCardViewContract {

    public static void start(Context context) {
        Intent intent = new Intent(context, SDCardActivity.class);
        context.startActivity(intent);
    }

    /**
     * Injected by SDCardActivity_ViewBinding and set to null again on unbind.
     */
    @BindView(R.id.circlePercentView)
    CirclePercentView percentView;

    /**
     * Created in onPresenterReady; the update callbacks dereference it, so they rely on that
     * having run first.
     */
    private FormatTextProvider textProvider;

    @Override
    protected void initViews() {
        setToolbarTitleRes(R.string.sdcard_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sdcard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseContract.BasePresenter providePresenter() {
        return newPresenter();
    }

    @Override
    protected void onPresenterReady() {
        textProvider = new FormatTextProvider();
        // Starts in IDLE, but until setTotalSize runs the provider returns empty text.
        textProvider.setState(FormatTextProvider.STATE_IDLE);
        percentView.setCenterTextProvider(textProvider);
        ((SDCardContract.SDCardPresenterContract) presenter).registerListener();
    }

    @Override
    public void updateFormatPercent(float percent) {
        Logger.logInfo("updateFormatPercent", "updateFormatPercent: " + percent);
        percentView.setArcFill(false);
        // For example, 0.42 shows the format text with 42, and 1.0 or more switches to FINISH.
        textProvider.setState(FormatTextProvider.STATE_FORMAT);
        if (percent >= 1) {
            textProvider.setState(FormatTextProvider.STATE_FINISH);
        }
        percentView.setPercent(percent);
    }

    @Override
    public void updateCapacity(int totalSize, int freeSpace) {
        percentView.setPercent(0, 0);
        percentView.setArcFill(true);
        // setTotalSize also creates the StringBuilder that the IDLE text needs.
        textProvider.setTotalSize(totalSize);
        textProvider.setState(FormatTextProvider.STATE_IDLE);
        // Gives the used fraction: total 8192 and free 2048 give (8192 - 2048) / 8192 = 0.75. A
        // total of 0 gives NaN or an infinity from the float division rather than an exception.
        percentView.setPercent((float) (totalSize - freeSpace) / (float) totalSize);
    }

    /**
     * Protected factory called by providePresenter.
     */
    protected SDCardContract.SDCardPresenterContract newPresenter() {
        return new SDCardPresenter(this);
    }

    @OnClick
    public void click(View v) {
        // Only the format button is wired to this handler by the view binding.
        switch (v.getId()) {
            case R.id.format_sdcard:
                // The format request is sent only from the dialog's OK listener.
                DialogHelper.createOkCancelDialog(this, R.string.setting_confirm_format_sdcard, new DialogHelper.OnDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SDCardContract.SDCardPresenterContract) presenter).formatSdcard();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onFormatStarted() {
        percentView.setArcFill(false);
        percentView.setPercent(0, 0);
        textProvider.setState(FormatTextProvider.STATE_FORMAT);
    }

    @Override
    public void onFormatFailed() {
        percentView.setArcFill(false);
        textProvider.setState(FormatTextProvider.STATE_FAIL);
        // Redraws so the new center text shows without a change in percent.
        percentView.invalidate();
    }

    @Override
    public void onFormatCompleted() {
        Logger.logInfo("updateFormatPercent", "updateFormatPercent: formatComplete");
        percentView.setArcFill(false);
        textProvider.setState(FormatTextProvider.STATE_FINISH);
        // updateFormatPercent(1) sets FORMAT and then FINISH again, so the view ends in FINISH
        // with a full arc value.
        updateFormatPercent(1);//最后一次刷新。
        // After 2000 ms the params are fetched again, so the capacity can be shown once more.
        percentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((SDCardContract.SDCardPresenterContract) presenter).registerListener();
            }
        }, 2000);
    }

    @Override
    public void onFormatPreparing() {
        textProvider.setState(FormatTextProvider.STATE_PREPARE);
        percentView.invalidate();
    }

    /**
     * Maps the current state and the view's percent to the text drawn at the circle's center. The
     * state is set by the activity, and totalSize, in MB by the labels used, only matters in IDLE.
     */
    private static class FormatTextProvider implements CirclePercentView.CenterTextProvider {
        static final int STATE_IDLE = 0;
        static final int STATE_FORMAT = 1;
        static final int STATE_FINISH = 2;
        static final int STATE_FAIL = 3;
        static final int STATE_PREPARE = 4;
        private float totalSize;
        /**
         * Reused across draws to build the IDLE text; null until setTotalSize.
         */
        private StringBuilder stringBuilder;
        private int state;

        private String getString(int resid) {
            // Resolves strings through the application context, since this static class holds no
            // activity.
            return FisheyeApplication.getContext().getResources().getString(resid);
        }

        void setTotalSize(float totalSize) {
            this.totalSize = totalSize;
            stringBuilder = new StringBuilder();
        }

        void setState(int state) {
            this.state = state;
        }

        @Override
        public String formatCenterText(float percent) {
            String text = "";
            if (STATE_FORMAT == state) {
                text = String.format(Locale.getDefault(), getString(R.string.sdcard_format_format), percent * 100);
            } else if (STATE_FINISH == state) {
                text = getString(R.string.sdcard_format_finish);
            } else if (STATE_FAIL == state) {
                text = getString(R.string.sdcard_format_fail);
            } else if (STATE_PREPARE == state) {
                text = getString(R.string.sdcard_prepare_format);
            } else if (STATE_IDLE == state) {
                // For example, totalSize 2048 and percent 0.25 give 512 used, shown as
                // 512.0MB/2.0GB.
                float usedSpace = totalSize * percent;
                if (null == stringBuilder) {
                    return "";
                }
                stringBuilder.delete(0, stringBuilder.length());
                // Values above 1024 switch to GB; exactly 1024 still shows as 1024.0MB.
                if (usedSpace > 1024) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%1.1fGB", usedSpace / 1024));
                } else {
                    stringBuilder.append(String.format(Locale.getDefault(), "%1.1fMB", usedSpace));
                }
                stringBuilder.append("/");
                if (totalSize > 1024) {
                    stringBuilder.append(String.format(Locale.getDefault(), "%1.1fGB", totalSize / 1024));
                } else {
                    stringBuilder.append(String.format(Locale.getDefault(), "%1.1fMB", totalSize));
                }
                text = stringBuilder.toString();
            }
            return text;
        }
    }
}
