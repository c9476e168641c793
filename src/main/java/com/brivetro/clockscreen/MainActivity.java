/*
 * Launches a live wallpaper picker for ClockScreen when created, then finishes immediately. Each
 * branch falls back to the next launch route, and a toast appears when none is found.
 */
package com.brivetro.clockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class MainActivity extends Activity {
    
    private Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The action that previews one specific live wallpaper exists only above API 15, so older
        // versions use the chooser routes below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String pack = ClockScreen.class.getPackage().getName();
            String cls = ClockScreen.class.getCanonicalName();
            // Naming ClockScreen's component makes the preview open directly on it instead of a
            // list.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pack, cls));
            try {
                this.startActivityForResult(intent, 0);
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load, Toast.LENGTH_LONG).show();
            }
        }
        else {
            try {
                intent = new Intent();
                // This generic chooser lists every live wallpaper, so the user must select
                // ClockScreen manually.
                intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                this.startActivityForResult(intent, 0);
            }
            catch (ActivityNotFoundException ex) {
                try {
                    intent = new Intent();
                    // add for NOOK
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex1) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load, 
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        // Runs on every path, including failed launches, so this activity never stays on screen.
        finish();
    }

}
