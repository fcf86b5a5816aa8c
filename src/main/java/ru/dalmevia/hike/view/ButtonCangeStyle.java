/*
 * Switches a download Button between four looks: ready to download, downloading, downloaded (opens
 * the map) and no connection. Each method sets the text, the background drawable and the enabled
 * flag, and each one except the downloading method also installs its own click listener. All four
 * read strings and drawables through the static ctx, which is captured from Constants.APP_CONTEXT
 * when the class is initialized. Constants.APP_CONTEXT must therefore be set before any of these
 * methods is first called.
 */
package ru.dalmevia.hike.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.controller.http.DowloadHikeListener;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.model.Hike;

public class ButtonCangeStyle {

    /**
     * Read once, when the class is initialized. If Constants.APP_CONTEXT is still null at that
     * point, ctx stays null for good.
     */
    static Context ctx = Constants.APP_CONTEXT;
    final String  TAG = "hikeLogs";
    /**
     * Makes a tap start a download of hike h, passing its id, title, preview, city and point count
     * to the listener, together with cont, runingUi and -1. Any exception, such as one from a null
     * h or ctx, is only logged, and the button keeps whatever state it had reached.
     */
    public static void setButtonDowloadStart(Button b, Hike h, Context cont,Activity runingUi){
        try {
            b.setText(ctx.getString(R.string.dowload));

            b.setBackground(ctx.getResources().getDrawable(R.drawable.btn_bg_download));

            b.setEnabled(true);




            b.setOnClickListener(new DowloadHikeListener(h.getId(), h.getTitle(), h.getImagePreview(), h.getCityId(), cont,runingUi,-1, h.getPointsCount()));

        } catch (Exception e){
            Log.e("TAG",Log.getStackTraceString(e));
        }
    }

    /**
     * Disabled while the download runs so that taps do nothing, while the old listener stays
     * attached. It reuses the no-connection background.
     */
    public static void setButtonDowloading(Button b){
        b.setText(ctx.getString(R.string.dowloading));

        b.setBackground(ctx.getResources().getDrawable(R.drawable.btn_bg_no_connection));
        b.setEnabled(false);
    }

    /**
     * On tap, broadcasts an intent with the hike id, point 0, play false and the two given values.
     * The map is opened by whichever receiver listens for that action.
     */
    public static void setButtonDowloadComplete(Button b,final String hikeId,final int mapStart, final int hikeSource){
        b.setText(ctx.getString(R.string.to_map));

        b.setBackground(ctx.getResources().getDrawable(R.drawable.btn_bg_to_map));
        b.setEnabled(true);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("ru.dalmevia.hike.hikeId");
                intent.putExtra("hikeId", hikeId);
                intent.putExtra("pointId", 0);
                intent.putExtra("play",false);
                intent.putExtra("MAP_START", mapStart);
                intent.putExtra("HIKE_SOURCE", hikeSource);
                Constants.APP_CONTEXT.sendBroadcast(intent);

            }
        });
    }
    /**
     * Stays enabled so that a tap shows a toast asking the user to check the connection instead of
     * doing nothing.
     */
    public static void setButtonDowloadNoConnection(Button b){
        b.setText(ctx.getString(R.string.no_connection));

        b.setBackground(ctx.getResources().getDrawable(R.drawable.btn_bg_no_connection));
        b.setEnabled(true);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ctx,ctx.getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
            }
        });
    }

}
