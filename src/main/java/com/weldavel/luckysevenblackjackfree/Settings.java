/*
 * Holds the player's display and sound preferences in memory and mirrors them to app-private
 * storage. The constructor sets the defaults and then loads. After that the in-memory fields are
 * what the getters return, and each setter rewrites the file from them. The field order in save
 * must match the order in load, both after a leading format number.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Persists the card style, sound, fullscreen, keep-screen-on and the table colour in the private
 * file "settings". Every setter writes the whole file at once.
 */
public class Settings {

    private Context context;
    private int cardStyle = 0;
    private boolean soundOn = true;
    private boolean fullscreen = true;
    private boolean keepScreenOn = false;
    private int tableColor;

    Settings(Context context)
    {
        // tableColor defaults to 1; a missing file leaves all defaults in place.
        this.context=context;
        tableColor=1;
        load();
    }


    /**
     * MODE_PRIVATE replaces the earlier contents; a failure to open or write is caught here,
     * leaving only the in-memory value changed.
     */
    private void save() {
        FileOutputStream fos;
        try {
            fos = context.openFileOutput("settings", Context.MODE_PRIVATE);
            DataOutputStream dos=new DataOutputStream(fos);
                try {
                    // file format version
                    dos.writeInt(1);
                    dos.writeInt(cardStyle);
                    dos.writeBoolean(soundOn);
                    dos.writeBoolean(fullscreen);
                    dos.writeBoolean(keepScreenOn);
                    dos.writeInt(tableColor);
                    dos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            dos.close();
        } catch (IOException e) {
        }
    }

    public int getCardStyle() {
        return cardStyle;
    }

    public void setCardStyle(int style) {
        cardStyle = style;
        save();

    }
    public void setSoundOn(boolean b) {
        soundOn = b;
        save();
    }

    public boolean isSoundOn() {
        return soundOn;
    }
    
    public void setFullscreen(boolean b) {
        fullscreen = b;
        save();
    }

    public void setTableColor(int color){
        tableColor=color;
        save();
    }


    public boolean isFullscreen() {
        return fullscreen;
    }
    
    public void setKeepScreenOn(boolean b) {
        keepScreenOn = b;
        save();

    }
    
    public boolean isKeepScreenOn(){
        return keepScreenOn;
    }

    public int getTableColor() {
        return tableColor;
    }
    /**
     * A short file stops at the first failed read: fields read before it take the new values and
     * the rest keep their current ones. A missing file fails on open and changes nothing.
     */
    public void load() {

        FileInputStream fis = null;
        try {
            fis = context.openFileInput("settings");
            DataInputStream dis=new DataInputStream(fis);
                try {
                    dis.readInt(); // file format version, ignored
                    cardStyle = dis.readInt();
                    soundOn = dis.readBoolean();
                    fullscreen = dis.readBoolean();
                    keepScreenOn = dis.readBoolean();
                    tableColor=dis.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            dis.close();
        } catch (IOException e) {
        }

    }
}
