/*
 * Lets the user pick a game speed level from 0 to maxSpeedLevel with minus and plus buttons or a
 * seek bar. It saves the level through SpUtil and pushes it to GameSpeedHelper, and the play
 * button turns the speed on or off. A level maps to seek bar progress as level * speedScale +
 * speedOffset, and the seek bar listener maps back by rounding, so every change path ends at the
 * same snapped progress and label. speedLevel is the state the listeners share, and most changes
 * are gated on AuthTokens.hasToken(). setupViews must run before onStart, which reads topLayout
 * and seekBar.
 */
package com.cydator.box;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydator.auth.AuthTokens;
import com.cydator.config.ConfigHolder;
import com.cydator.dialog2.PluginDialogFragment;
import com.cydator.log.Logger;
import com.cydator.model.HelperConfig;
import com.cydator.sdk.gamehelper.GameSpeedHelper;
import com.cydator.sdk.gamehelper.SpUtil;
import com.cydator.text.TextBuilder;

public class SpeedDialog extends PluginDialogFragment {
    public LinearLayout topLayout;
    /**
     * Current level, shared by all listeners, which keep it within 0..maxSpeedLevel; it is not
     * range-checked when it is loaded from SpUtil.
     */
    public int speedLevel;
    public int speedScale = 10;
    /**
     * Worked out once from the starting speedScale (10 / 2 = 5), so changing speedScale later
     * leaves it as it was; it centres each level in its band, e.g. level 3 sits at progress 35.
     */
    public int speedOffset = speedScale / 2;  //基础偏移量
    /**
     * With the defaults the seek bar max is 10 * 10 + 5 + 5 = 110, and the top level sits at
     * progress 105.
     */
    public int maxSpeedLevel = 10;

    public ViewGroup plusContainer;
    public ViewGroup lessContainer;
    public SeekBar seekBar;
    public ImageView lessIcon;
    public ImageView plusIcon;
    public ImageView playButton;
    public TextView maxSpeedText;
    public TextView speedDescText;

    @Override
    public String getLayoutName() {
        return "gamehelper_layout_main_accelerate";
    }

    @Override
    public void setupViews() {
        topLayout=uiHelper.findViewByName(rootView,"gamehelper_toplayout");
        lessContainer = uiHelper.findViewByName(rootView, "gamehelper_images_accelerate_less");
        lessIcon = (ImageView) lessContainer.getChildAt(0);

        plusContainer = uiHelper.findViewByName(rootView, "gamehelper_images_accelerate_plus");
        plusIcon = (ImageView) plusContainer.getChildAt(0);

        seekBar = uiHelper.findViewByName(rootView, "gamehelper_id_seekbar_process");
        maxSpeedText = uiHelper.findViewByName(rootView, "gamehelper_text_speed_max");
        playButton = uiHelper.findViewByName(rootView, "gamehelper_images_play_accelerate");

        speedDescText = uiHelper.findViewByName(rootView, "gamehelper_speed_desc_text");
        HelperConfig config=ConfigHolder.config;
        // With no config or empty text, the layout's own text stays and the keyword is ignored.
        if ((config!=null)&&(!TextUtils.isEmpty(config.text))){
            speedDescText.setText(config.text);
            if (!TextUtils.isEmpty(config.keyword)){
                String text = config.text;
                String keyword = config.keyword;
                int index = text.indexOf(keyword);
                // A keyword not found in the text leaves plain text with no link.
                if (index == -1) {
                    speedDescText.setText(text);
                } else {
                    // highlight the keyword and make it open the configured url
                    SpannableString spannableString = new SpannableString(text);
                    SpeedLinkSpan linkSpan = new SpeedLinkSpan(this, config.url);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                    // The end index is exclusive, so a keyword of length 4 at index 6 covers
                    // characters 6 to 9.
                    spannableString.setSpan(linkSpan, index, keyword.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, index, keyword.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    speedDescText.setText(spannableString);
                    // Without LinkMovementMethod the TextView does not pass clicks to the
                    // ClickableSpan.
                    speedDescText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }

        lessIcon.setImageResource(uiHelper.getDrawableId("gamehelper_images_accelerate_less"));
        plusIcon.setImageResource(uiHelper.getDrawableId("gamehelper_images_accelerate_plus"));

        ImageView imageView = uiHelper.findViewByName(rootView, "gamehelper_id_title");
        if (config!=null&&config.file != null) {//设置 icon
            imageView.setImageBitmap(BitmapFactory.decodeFile(config.file.getPath()));
        }
        // The icon follows the saved enabled flag: the play icon while speed is off, the other
        // icon while it is on.
        if (!SpUtil.getIsEnableSpeed()){
            playButton.setImageResource(uiHelper.getDrawableId("gamehelper_icon_play"));
        }else{
            playButton.setImageResource(uiHelper.getDrawableId("gamehelper_icon_download"));
        }

        seekBar.setMax(maxSpeedLevel * speedScale + speedOffset + speedOffset);  //设置最大值
        seekBar.setProgressDrawableTiled(seekBar.getResources().getDrawable(uiHelper.getDrawableId("gamehelper_seekbar_bg")));
        speedLevel = SpUtil.getIntSpeed();  //获取当前速度
        // The listener is attached further down, so this first setProgress skips
        // onProgressChanged; the next line updates the label and the helper directly.
        seekBar.setProgress(speedLevel * speedScale + speedOffset);  //设置默认进度
        updateSpeedText(maxSpeedText, speedLevel);
        lessContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AuthTokens.hasToken()) {
                    return;
                }
                if (speedLevel <= 0) {
                    return;
                }
                speedLevel--;
                SpUtil.setIntSpeed(speedLevel);
                // Progress changes here, so the seek bar listener also runs with fromUser false,
                // gets the same level and refreshes the text again; the level was already saved on
                // the line above.
                seekBar.setProgress(speedLevel * speedScale + speedOffset);
                updateSpeedText(maxSpeedText, speedLevel);
            }
        });
        plusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AuthTokens.hasToken()) {
                    return;
                }
                if (speedLevel >= maxSpeedLevel) {
                    return;
                }
                speedLevel++;
                SpUtil.setIntSpeed(speedLevel);
                seekBar.setProgress(speedLevel * speedScale + speedOffset);
                updateSpeedText(maxSpeedText, speedLevel);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds to the nearest level, so each level owns its band. For example, progress
                // 37 gives (37-5)/10 = 3.2, so 3, progress 12 gives 0.7, so 1, and progress 3 gives
                // -0.2, so 0.
                speedLevel = Math.round((progress - speedOffset) / (float) speedScale);
                // Clamping covers the ends: progress 110 gives round(10.5) = 11, clamped to 10,
                // and progress 0 gives round(-0.5) = 0.
                speedLevel = Math.min(Math.max(0, speedLevel), maxSpeedLevel);
                // Snaps the thumb to the level centre, e.g. a drag to 37 lands on 35; the nested
                // callback gets the same level, and setting an unchanged progress ends the chain.
                seekBar.setProgress(speedLevel * speedScale + speedOffset);
                // Only a user drag while a token exists is saved, but the label and the speed
                // update below run in every case.
                if (fromUser && AuthTokens.hasToken()) {
                    SpUtil.setIntSpeed(speedLevel);
                }
                updateSpeedText(maxSpeedText, speedLevel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AuthTokens.hasToken()) {
                    return;
                }
                // Sets the saved flag and the helper together; turning on also applies the current
                // level's multiplier, while turning off leaves the multiplier as it was.
                if (SpUtil.getIsEnableSpeed()){
                    SpUtil.setIsEnableSpeed(false);
                    GameSpeedHelper.getInstance().setEnable(false);
                    playButton.setImageResource(uiHelper.getDrawableId("gamehelper_icon_play"));
                }else{
                    SpUtil.setIsEnableSpeed(true);
                    GameSpeedHelper.getInstance().setEnable(true);
                    applySpeed(speedLevel);
                    playButton.setImageResource(uiHelper.getDrawableId("gamehelper_icon_download"));
                }

            }
        });
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * Level 0 becomes multiplier 0.5 and any other level is used as it is, e.g. level 3 gives 3.0.
     * Without a token it only logs.
     */
    public final void applySpeed(int speedLevel) {
        if (!AuthTokens.hasToken()) {
            Logger.log("set speed called, but has no token, so just return");
            return;
        }
        float multiple = 0.5f;
        if (speedLevel != 0) {
            multiple = speedLevel;
        }
        GameSpeedHelper.getInstance().setMultiple(multiple);
    }

    /**
     * Called from every change path: level 0 shows "x0.5" and syncs 0.5, and other levels show
     * TextBuilder.format("x", level) and sync the level. The multiplier is applied only while the
     * saved enabled flag is on, so a level change while off only updates the label and the synced
     * value.
     */
    @SuppressLint("SetTextI18n")
    public void updateSpeedText(TextView textView, int level) {
        String speedText = "x0.5";
        if (level == 0) {
            GameSpeedHelper.getInstance().syncAccelerateSpeed(0.5F);
        } else {
            speedText = TextBuilder.format("x", level);
            GameSpeedHelper.getInstance().syncAccelerateSpeed(level);
        }
        textView.setText(speedText);
        if (SpUtil.getIsEnableSpeed()) {
            applySpeed(level);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Margins scale to 15/612 of dialogWidth, and integer division truncates, e.g. width 612
        // gives 15 and width 1000 gives 24 (15000 / 612 = 24.5). Both left/right and start/end are
        // set so either layout direction gets them.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        params.leftMargin=15*dialogWidth/612;
        params.rightMargin=15*dialogWidth/612;
        params.setMarginStart(15*dialogWidth/612);
        params.setMarginEnd(15*dialogWidth/612);
        topLayout.setLayoutParams(params);

        seekBar.setThumb(uiHelper.getDrawableByName("gamehelper_progress_thumb"));
    }

}
