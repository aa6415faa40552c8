/*
 * Settings screen that shares the "IDvalue" preferences with the overlay service. It lets the user
 * pick an app language, turn the ongoing control notification on or off, rate or share the app,
 * and return to the main screen. Choosing a language stores its list position and code, switches
 * the locale of the resources through applyLanguage, and restarts this activity so its layout is
 * inflated with the new strings. The notification toggle starts from the main screen's static
 * notificationSwitch; when changed, it posts or cancels the notification and records the choice in
 * "notiS".
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import unnamed.DefaultTimes;
import unnamed.ScrollUtils;

public class NightShiftmode_Setting extends AppCompatActivity {

    public LinearLayout languageRow;
    public TextView languageText;
    /**
     * Position in the Language string array; it also decides which dialog row shows the tick.
     */
    public int selectedLanguage;
    public TextView versionText;
    public SharedPreferences prefs;
    public ToggleButton notificationToggle;
    public LinearLayout rateRow;
    public LinearLayout shareRow;
    public RelativeLayout modeBackRow;
    public ScrollView scrollView;
    public NotificationCompat.Builder mBuilder;
    public RemoteViews contentView;
    /**
     * This activity, used as the context for the notification and its pending intents.
     */
    public Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // FLAG_FULLSCREEN hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.nightshift_activitysetting);
        // Must run before the listeners below are attached, since it looks up the rows and opens
        // prefs.
        initViews();
 
        ScrollUtils.setUpScrollView(scrollView);

        languageRow.setOnClickListener(new LanguageClickListener());
        modeBackRow.setOnClickListener(new NightModeClickListener() );


        // The initial state comes from the main screen's static notificationSwitch, which must
        // already exist.
        if(NightShiftmode_Night_Shift.notificationSwitch.isChecked()){
            notificationToggle.setChecked(true);
        }

        // Attached after the initial setChecked, so restoring the state does not post the
        // notification again.
        notificationToggle.setOnCheckedChangeListener(new NotificationToggleListener());

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Lists the Language array in a dialog. A tap stores the position under "selPosition" and maps
     * it to a locale code, and positions from 7 up fall back to "en". The array order must match
     * the cases below.
     */
    public void showLanguageDialog(){
        // Creating and Building the Dialog

        final LanguageAdapter adapter = new LanguageAdapter(getApplicationContext(),getResources().getStringArray(R.array.Language));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Language");
        builder.setAdapter(adapter, (dialog, which) -> {
            selectedLanguage = which;
            prefs.edit().putInt("selPosition", selectedLanguage).apply();

            switch (which){
                case 0:
                    setLanguage("en");
                    break;

                case 1:
                    setLanguage("ar");
                    break;

                case 2:
                    setLanguage("zh_CN");
                    break;

                case 3:
                    setLanguage("zh_TW");
                    break;

                case 4:
                    setLanguage("fr");
                    break;

                case 5:
                    setLanguage("de");
                    break;

                case 6:
                    setLanguage("ja");
                    break;

                default:
                    setLanguage("en");
            }

            adapter.notifyDataSetChanged();
        });
        builder.create().show();
    }

    /**
     * CLEAR_TOP returns to an existing main screen by closing the activities above it, this one
     * included, instead of adding another copy.
     */
    public class NightModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NightShiftmode_Setting.this, NightShiftmode_Night_Shift.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.left_out, R.anim.right_out);
        }
    }

    public class LanguageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showLanguageDialog();
        }
    }

    /**
     * Turning on posts the notification, which itself writes "notiS" as true. Turning off writes
     * "false" and cancels it.
     */
    public class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton b, boolean isChecked){
            if (isChecked) {
                showNotification();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("notiS", "false");
                editor.apply();
               cancelNotification();
            }
        }
    }

    /**
     * Supplies one row per language name for the dialog. getView inflates a new row on each call
     * rather than reusing the recycled view, and shows the tick only on selectedLanguage.
     */
    public class LanguageAdapter extends BaseAdapter {

        public String[] languages;
        public LayoutInflater inflater;

        public LanguageAdapter(Context applicationContext, String[] languages) {

            this.languages = languages;
            inflater = (LayoutInflater.from(applicationContext));
        }


        public int getCount() {
            return languages.length;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflater.inflate(R.layout.nightshift_langrow, null);
            TextView name = view.findViewById(R.id.txtview);
            name.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
            ImageView check = view.findViewById(R.id.imgcheck);
            name.setText(languages[i]);
            check.setImageResource(R.drawable.nightsun_tick_sign);
            // INVISIBLE rather than GONE keeps the tick's space, so every row lines up.
            check.setVisibility(View.INVISIBLE);

            if (i == selectedLanguage) {
                check.setVisibility(View.VISIBLE);
            }


            return view;
        }
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed finishes this screen first; the main screen is then brought forward
        // with the same transition the back row uses.
        super.onBackPressed();
        Intent intent=new Intent(this,NightShiftmode_Night_Shift.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.left_out, R.anim.right_out);
    }

    public class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Opens the store app through the market scheme. If no app handles it, the
                // ActivityNotFoundException falls back to the menu_share_link address with the
                // package name appended.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + getPackageName())));
            }
        }
    }

    public class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shares the same link text through a chooser.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.menu_share_link) + getPackageName());
            startActivity(Intent.createChooser(sendIntent,"Share link using"));
        }
    }

    public void initViews(){
        // noinspection ConstantConditions
        context = NightShiftmode_Setting.this;
        prefs = getSharedPreferences("IDvalue", MODE_PRIVATE);
        // Defaults to position 0 when nothing has been chosen. The position indexes the Language
        // array directly below, so it must be within that array.
        selectedLanguage = prefs.getInt("selPosition", 0);
        modeBackRow = findViewById(R.id.modebacksetting);
        notificationToggle = findViewById(R.id.swtnotificarionsetting);
        languageRow = findViewById(R.id.languagelay);
        scrollView = findViewById(R.id.scrollsetting);
        languageText = findViewById(R.id.txtSelLng);
        languageText.setText(getResources().getStringArray(R.array.Language)[selectedLanguage]);

        rateRow = findViewById(R.id.rateRow);
        shareRow = findViewById(R.id.shareRow);
        rateRow.setOnClickListener(new RateClickListener());
        shareRow.setOnClickListener(new ShareClickListener());

        versionText= findViewById(R.id.verson_number);
        versionText.setText("1.4");

    }

    public void cancelNotification() {
        NotificationManager mNotificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only the control one.
        mNotificationManager.cancelAll();
    }

    /**
     * Builds the same notification as the overlay service does, but decides the night-mode
     * highlight by checking whether that service is running.
     */
    public void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        contentView = new RemoteViews(getPackageName(), R.layout.nightshift_notificationlayout);
        contentView.setTextViewText(R.id.tmode, getResources().getString(R.string.night_mode));
        contentView.setTextViewText(R.id.tflash, getResources().getString(R.string.flash));
        contentView.setTextViewText(R.id.tapp, getResources().getString(R.string.setting));
        contentView.setTextColor(R.id.tapp, ContextCompat.getColor(getApplicationContext(),R.color.black));

        if (prefs.getBoolean("isFlashOn", false)) {
            contentView.setTextColor(R.id.tflash, ContextCompat.getColor(getApplicationContext(),R.color.HavelockBlue));
            contentView.setImageViewResource(R.id.flashicon, R.drawable.nightsun_ic_highlight_selected);
        } else {
            contentView.setTextColor(R.id.tflash, ContextCompat.getColor(getApplicationContext(),R.color.black));
            contentView.setImageViewResource(R.id.flashicon, R.drawable.nightsun_ic_highlight_black_24dp);
        }

        if (isServiceRunning(NightShiftmode_Overlay_Service.class)) {
            contentView.setTextColor(R.id.tmode, ContextCompat.getColor(getApplicationContext(),R.color.HavelockBlue));
            contentView.setImageViewResource(R.id.imgn, R.drawable.nightsun_ic_brightness_selected);
        } else {
            contentView.setTextColor(R.id.tmode, ContextCompat.getColor(getApplicationContext(),R.color.black));
            contentView.setImageViewResource(R.id.imgn, R.drawable.nightsun_ic_brightness_4_black_24dp);
        }

        // Same request code for all three; the actions keep the pending intents apart.
        PendingIntent pmode = PendingIntent.getBroadcast(context, 123, new Intent("button_clicked"), 0);
        PendingIntent pflash = PendingIntent.getBroadcast(context, 123, new Intent("flash_clicked"), 0);
        PendingIntent papp = PendingIntent.getBroadcast(context, 123, new Intent("goapp_clicked"), 0);

        contentView.setOnClickPendingIntent(R.id.mode, pmode);
        contentView.setOnClickPendingIntent(R.id.flash, pflash);
        contentView.setOnClickPendingIntent(R.id.goapp, papp);

        Intent notificationIntent = new Intent(context, NightShiftmode_Night_Shift.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

         mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.nightsun_ic_notification);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0));
        mBuilder.setContent(contentView);
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        Notification notify = mBuilder.build();
        // Uses the same id as the service, so either one replaces the other's notification.
        mNotificationManager.notify(DefaultTimes.NOTIFICATION_ID, notify);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("notiS", "true");
        editor.apply();

    }

    /**
     * Scans the services ActivityManager reports as running and matches them by class name. On
     * newer Android versions getRunningServices lists only the caller's own services, which covers
     * a service from this app.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Stores the code under "Language", updates these resources, then starts a fresh copy of this
     * screen and finishes the current one. CLEAR_TOP and NO_ANIMATION make the swap a plain
     * reload.
     */
    public void setLanguage(String code) {

        prefs.edit().putString("Language", code).apply();

        applyLanguage(this.getResources(), code);

        Intent intent = new Intent(this, NightShiftmode_Setting.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

    }

    /**
     * Switches these resources to the locale of a "Language" code; the main screen applies the
     * stored code with it when it is created.
     */
    public static void applyLanguage(Resources resources, String code) {

        Locale locale;

        // workaround for some languages

        if (code.equals("zh_CN")) {
            // new Locale would take "zh_CN" as a whole language name, so the two Chinese codes map
            // to the predefined locales that carry their region.
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (code.equals("zh_TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = new Locale(code);
        }

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Changes these Resources in place. Views already on screen keep their old text until they
        // are inflated again, which is why setLanguage restarts the activity.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

    }




}
