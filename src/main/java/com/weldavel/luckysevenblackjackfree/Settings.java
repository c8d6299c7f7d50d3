package com.weldavel.luckysevenblackjackfree;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Persists credits, sound, music, vibrate and the bet index in the private file "settings". Every
 * setter writes the whole file at once.
 */
public class Settings {

    private Context context;
    private int credits = 0;
    private boolean soundOn = true;
    private boolean musicOn = true;
    private boolean vibrateOn = false;
    private int selectedBet;

    Settings(Context context)
    {
        // selectedBet defaults to 1; a missing file leaves all defaults in place.
        this.context=context;
        selectedBet=1;
        load();
    }


    private void save() {
        FileOutputStream fos;
        try {
            // A FileNotFoundException is swallowed, so the change stays in memory only.
            fos = context.openFileOutput("settings", Context.MODE_PRIVATE);
            DataOutputStream dos=new DataOutputStream(fos);
                try {
                    // file format version
                    dos.writeInt(1);
                    // Field order here must match load().
                    dos.writeInt(credits);
                    dos.writeBoolean(soundOn);
                    dos.writeBoolean(musicOn);
                    dos.writeBoolean(vibrateOn);
                    dos.writeInt(selectedBet);
                    dos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            dos.close();
        } catch (IOException e) {
        }
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int n) {
        credits = n;
        save();

    }
    public void setSoundOn(boolean b) {
        soundOn = b;
        save();
    }

    public boolean isSoundOn() {
        return soundOn;
    }
    
    public void setMusicOn(boolean b) {
        musicOn = b;
        save();
    }

    public void setSelectedBet(int betIndex){
        selectedBet=betIndex;
        save();
    }


    public boolean isMusicOn() {
        return musicOn;
    }
    
    public void setVibrateOn(boolean b) {
        vibrateOn = b;
        save();

    }
    
    public boolean isVibrateOn(){
        return vibrateOn;
    }

    public int getSelectedBet() {
        return selectedBet;
    }
    /**
     * Reads in the same order save() writes, skipping the version int unchecked. If the file is
     * short, fields read before the failure keep their new values and the rest keep their prior
     * ones.
     */
    public void load() {

        FileInputStream fis = null;
        try {
            fis = context.openFileInput("settings");
            DataInputStream dis=new DataInputStream(fis);
                try {
                    dis.readInt(); // file format version, ignored
                    credits = dis.readInt();
                    soundOn = dis.readBoolean();
                    musicOn = dis.readBoolean();
                    vibrateOn = dis.readBoolean();
                    selectedBet=dis.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            dis.close();
        } catch (IOException e) {
        }

    }
}
