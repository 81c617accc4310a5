/*
 * Sleep timer dialog: a circular seek bar sets the timer value, a switch turns the timer on or
 * off, and both are saved in AppPreferences. Each change broadcasts a timer start or end action
 * for other components. While the dialog exists, a receiver registered in onCreateDialog and
 * unregistered in onDestroy moves the seek bar to the value carried by timer broadcasts. The seek
 * bar's pointer and progress colors show whether the timer is on.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.widget.CircularSeekBar;

public class SleepTimerDialogFragment extends DialogFragment {

    CircularSeekBar seekBar;
    TextView onText;
    TextView offText;
    TextView minuteText;
    Switch timerSwitch;
    AlertDialog.Builder dialogBuilder;

    private AppPreferences prefs;

    final int accentColor = -4934476;
    /**
     * Used for both the pointer and the progress arc while the timer is off.
     */
    final int inactiveColor = -10132123;
    /**
     * Defaults that buildDialog replaces with the theme's accent and secondary colors.
     */
    int activeColor = -59580;
    int pointerColor = -2424789;
    int timerValue = 0;
    boolean dragging = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Registered before the dialog is built; onDestroy unregisters it.
        registerTimerReceiver();
        return buildDialog(getActivity());
    }

    private Dialog buildDialog(final FragmentActivity activity) {
        prefs = new AppPreferences(activity);
        final ThemeColors themeColors = prefs.getThemeColors();

        timerValue = prefs.getTimerValue();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.sleep_time_dialog, null);
        dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setTitle("Time sleep");
        dialogBuilder.setView(layout);

        onText = layout.findViewById(R.id.txt_on);
        offText = layout.findViewById(R.id.txt_off);
        minuteText = layout.findViewById(R.id.txt_minute);

        minuteText.setText(CountFormatter.formatMinutes(prefs.getTimerValue()));

        pointerColor = themeColors.getSecondaryColor();
        activeColor = themeColors.getAccentColor();

        seekBar = layout.findViewById(R.id.seek_timer);

        // Pointer and progress arc show whether the timer is on, as the switch sets them.
        if (prefs.isTimerEnabled()) {
            seekBar.setPointerColor(pointerColor);
            seekBar.setCircleProgressColor(activeColor);
        } else {
            seekBar.setPointerColor(inactiveColor);
            seekBar.setCircleProgressColor(inactiveColor);
        }

        // The upper bound is in the same units as the stored timer value, which is also passed as
        // the progress.
        seekBar.setMax(7200000);
        seekBar.setProgress(prefs.getTimerValue());
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar c) {
                dragging = false;
                // This local shadows the field, so the field keeps the value read when the dialog
                // was built.
                int timerValue = c.getProgress();
                minuteText.setText(CountFormatter.formatMinutes(timerValue));
                prefs.setTimerValue(timerValue);

                // A release broadcasts start again when the timer is enabled and end otherwise, so
                // listeners hear the state that goes with the new value.
                if (prefs.isTimerEnabled()) {
                    activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SLEEP_TIMER_START"));
                } else {
                    activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SLEEP_TIMER_END"));
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar c) {
                dragging = true;
            }

            @Override
            public void onProgressChanged(CircularSeekBar c, int progress, boolean fromUser) {
                minuteText.setText(CountFormatter.formatMinutes(progress));
            }
        });

        timerSwitch = layout.findViewById(R.id.switch_time);


        // Thumb and track tint lists exist on Switch only from API 23, so older devices keep the
        // default tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timerSwitch.setThumbTintList(AppUtils.colorStateList(getActivity()));
            timerSwitch.setTrackTintList(AppUtils.colorStateList(getActivity()));
        }


        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // The switch state is saved before any broadcast, so receivers that read the
                // preferences see the new state.
                prefs.setSleepTimerOn(isOn);

                if (isOn) {
                    // The timer starts only when the stored value is over 1000; for example, at
                    // 500 the switch is on but no start is broadcast and the arc keeps the
                    // inactive color.
                    if (prefs.getTimerValue() > 1000) {
                        seekBar.setPointerColor(pointerColor);
                        seekBar.setCircleProgressColor(activeColor);
                        activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SLEEP_TIMER_START"));
                    }

                    timerSwitch.getThumbDrawable().setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.MULTIPLY);
                    timerSwitch.getTrackDrawable().setColorFilter(themeColors.getAccentColor(), PorterDuff.Mode.MULTIPLY);
                } else {
                    seekBar.setPointerColor(inactiveColor);
                    seekBar.setCircleProgressColor(inactiveColor);
                    activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SLEEP_TIMER_END"));
                    timerSwitch.getThumbDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    timerSwitch.getTrackDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
        });
        // Called after the listener is attached, so when this changes the checked state the
        // listener runs, saving the same value and applying the switch colors.
        timerSwitch.setChecked(prefs.isTimerEnabled());

        // Every time the dialog opens, it broadcasts the saved state once, even if nothing
        // changes.
        if (prefs.isTimerEnabled()) {
            activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SLEEP_TIMER_START"));
        } else {
            activity.sendBroadcast(new Intent("action.videotube.playings.INTENT_SLEEP_TIMER_END"));
        }

        // Has no action of its own; the dialog simply closes when the button is pressed.
        dialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });


        final AlertDialog dialog = dialogBuilder.create();
        // The window type comes from AppUtils and is set on the created dialog before it is shown.
        dialog.getWindow().setType(AppUtils.overlayWindowType());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's buttons exist only once it is shown, so the color is applied in the
                // show listener.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColors.getAccentColor());
            }
        });

        return dialog;
    }

    private void registerTimerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.videotube.playings.INTENT_TIMER_SENDER");
        getActivity().registerReceiver(timerReceiver, filter);
    }

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.videotube.playings.INTENT_TIMER_SENDER")) {
                // A missing extra gives 0, which moves the seek bar to zero.
                int timer = intent.getIntExtra("timer", 0);
                seekBar.setProgress(timer);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down, pairing with the registration in
        // onCreateDialog.
        getActivity().unregisterReceiver(timerReceiver);
        super.onDestroy();
    }
}
