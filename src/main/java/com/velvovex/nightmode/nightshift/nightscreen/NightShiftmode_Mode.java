/*
 * Shows the mode names from the mode string array as a tickable list and applies the one tapped.
 * The row index is stored as "color" in the "IDvalue" preferences and copied into the main
 * screen's modeText; it is then either broadcast with action "call" to the running overlay or the
 * overlay service is started. onCreate records in overlayWasRunning whether the overlay was
 * already on. Leaving through the back button or the back layout stops the service and unticks
 * manualSwitch when it was not, so an overlay started here ends with the screen.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import unnamed.ScrollUtils;

public class NightShiftmode_Mode extends AppCompatActivity {

    public ListView
            modeList;
    public RelativeLayout
            backLayout;
    /**
     * Stays false unless the overlay was running when onCreate finished; applyColor sets it to
     * false again whenever it has to start the service.
     */
    public boolean overlayWasRunning = false;

    public SharedPreferences
            prefs;

    public Intent
            modeIntent;
    /**
     * Index of the ticked row; it is -1 when modeText matches no entry, which leaves every row
     * unticked.
     */
    public int
            selectedMode;

    public boolean
    isOverlayRunning(
            Context context)
    {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (NightShiftmode_Overlay_Service.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

  /**
   * Does nothing; taps are handled by each row's own click listener, set in getView.
   */
  public class EmptyItemClickListener implements AdapterView.OnItemClickListener {
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          }
   }

    public class ModeAdapter extends BaseAdapter {

        public LayoutInflater
                inflater;
        public String[]
                modes;

        public ModeAdapter(Context context,String[] modes)
        {
            this.modes = modes;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int
        getCount()
        {
            return modes.length;
        }

        /**
         * No item object or stable id is offered; rows depend only on their position.
         */
        @Override
        public Object
        getItem(int i)
        {
            return null;
        }

        @Override
        public long
        getItemId(int i)
        {
            return 0;
        }

        @Override
        public View
        getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused, so each row's
            // visibility and listener are set from scratch below.
            View
                    singleRow = inflater.inflate(R.layout.nightshift_singlerow, null);

            final TextView
                    title = singleRow.findViewById(R.id.txtview);

            title.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
            ImageView
                    image = singleRow.findViewById(R.id.imgcheck);

            LinearLayout
                    subTxt = singleRow.findViewById(R.id.subtxt);

            RelativeLayout
                    listRow = singleRow.findViewById(R.id.listRow);

            View line = singleRow.findViewById(R.id.lineFull);

            title.setText(modes[position]);
            image.setImageResource(R.drawable.nightsun_tick_sign);
            image.setVisibility(View.INVISIBLE);






                // Only the row at selectedMode shows the tick, only the first row shows its
                // subtext, and only the last row shows the full divider line.
                if (position == selectedMode)
                {
                    image.setVisibility(View.VISIBLE);
                }

                if (position == 0)
                {
                    subTxt.setVisibility(View.VISIBLE);
                } else
                {
                    subTxt.setVisibility(View.GONE);
                }


                if (position == getCount() - 1)
                {
                    line.setVisibility(View.VISIBLE);
                } else
                {
                    line.setVisibility(View.GONE);
                }


                listRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The row index is the mode value: tapping the third row stores 2 under
                        // "color" and redraws the list so the tick moves to that row.
                        selectedMode = position;
                        notifyDataSetChanged();


                        TextView
                                txtView = v.findViewById(R.id.txtview);

                        applyColor(position);
                        // Copying the row text into modeText keeps the label that onCreate reads
                        // back to find selectedMode in step with this choice.
                        NightShiftmode_Night_Shift.modeText.setText(txtView.getText().toString());
                    }
                });
                return singleRow;
            }

        }

        /**
         * Saves the index first. A running overlay is then sent the index by broadcast, with the
         * extras which="color" and clr=index; otherwise the overlay service is started.
         */
        public void
        applyColor(final int colorValue)
        {
            SharedPreferences.Editor
                    edit = prefs.edit();

            edit.putInt("color", colorValue);

            edit.apply();

            if (isOverlayRunning(this)) {


                modeIntent.putExtra("which", "color");
                modeIntent.putExtra("clr", colorValue);
                sendBroadcast(modeIntent);
            } else {

                startService(new Intent(this,NightShiftmode_Overlay_Service.class));
                // Clearing the flag makes leaving this screen stop the service started here.
                overlayWasRunning =  false;

            }
        }

        @Override
        public void
        onBackPressed()
        {
                // super finishes the activity first; the overlay is then stopped only if it was
                // not running on entry, and the exit animation is set after finishing.
                super.onBackPressed();

            if(!overlayWasRunning)
            {
                stopService(new Intent(getApplicationContext(), NightShiftmode_Overlay_Service.class));

                NightShiftmode_Night_Shift.manualSwitch.setChecked(false);
            }

                overridePendingTransition(R.anim.left_out, R.anim.right_out);

        }

        @Override
        public void
        onCreate(Bundle
                         savedInstanceState)
        {
            // Fullscreen is set on the window before setContentView installs the layout.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                super.onCreate(savedInstanceState);
                setContentView(R.layout.nightshift_activitymode);

                // prefs and modeIntent are created here, before any row can be tapped, because
                // applyColor uses both; modeIntent is reused, and its extras are overwritten on
                // each tap.
                prefs = getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
                modeList = findViewById(R.id.lstmode);
                backLayout = findViewById(R.id.modeback);

                modeIntent = new Intent();
                modeIntent.setAction("call");

                // For example, if modeText shows the second array entry, selectedMode becomes 1
                // and that row is ticked.
                selectedMode =  Arrays.asList(getResources().getStringArray(R.array.mode)).
                        indexOf(
                                NightShiftmode_Night_Shift.
                                        modeText.
                                        getText().
                                        toString());

                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {

                        // Same exit rule as onBackPressed, with the animation applied after
                        // finish().
                        if(!overlayWasRunning)
                        {
                            stopService(new Intent(getApplicationContext(), NightShiftmode_Overlay_Service.class));

                            NightShiftmode_Night_Shift.manualSwitch.setChecked(false);
                        }

                        finish();
                        overridePendingTransition(R.anim.left_out, R.anim.right_out);

                    }
                });

                modeList.setAdapter(new ModeAdapter(getApplicationContext(),getResources().getStringArray(R.array.mode)));
                modeList.setOnItemClickListener(new EmptyItemClickListener());

                ScrollUtils.enableFastScroll(modeList);


                // Records the overlay state on entry, which decides whether leaving this screen
                // stops the service.
                if(isOverlayRunning(this))
                {
                    overlayWasRunning = true;
                }

            }
        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
